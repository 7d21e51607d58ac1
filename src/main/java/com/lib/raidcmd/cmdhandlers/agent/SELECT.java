/*
 * Selects one controller on the connected agent and makes it the current device of the RaidCmd
 * session. execute splits the arguments into tokens and removes the -sesOff, -notiOff and
 * -dsInitOff flags. It finds the target by 1-based index or by hex uid, builds a fresh Device,
 * loads its configuration and checks its license before storing it in raidcmd.m_device. It then
 * locks the controller with the given or prompted password, unlocks it, and adds the device and
 * password to RaidToolLib's pools. The success text is built early but printed only after the lock
 * step.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.IftLicense;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.EraserThread;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SELECT implements ICommand{
    /**
     * Output formatter taken from raidcmd at the start of each call; each status line is set on it
     * and then printed through raidcmd.println.
     */
    StdOutput stdOP;
	public int execute(RaidCmd raidcmd, String strParams) {
	    stdOP = raidcmd.stdOP;
		String result = "";
		String strPort = "";
		int retCode = 0;	
		

		Agent agent = raidcmd.m_agent;
		if( agent == null ){
			return RaidToolLib.DeviceNotConnected(raidcmd);
		}
		
		// splits on spaces, keeping quoted values (optionally prefixed by key=) together
		String strKey = "([^\"']+? )|([a-z]+=?[\"].*?[\"])|([a-z]+=?['].*?['])|([\"].*?[\"])|(['].*?['])";
        Pattern pat = Pattern.compile(strKey);
        // A trailing space is appended because the unquoted alternative needs a space after each
        // token; for example uid=1a -p "my pwd" yields uid=1a, -p and "my pwd", with the quotes
        // kept.
        Matcher mat = pat.matcher(strParams + " ");
        int count = 0;   
        // Matches are counted in a first pass so the array can be sized, then the matcher is
        // rebuilt and run again to fill it.
        while(mat.find()) {          	
        	count++;         	        	
        }         
        String[] params = new String[count];
        mat.reset();
        mat = pat.matcher(strParams + " ");
        int index = 0;
        while(mat.find()){
        	params[index] = mat.group().trim();        	
        	index++;
        }
		
        boolean isSESEnable = true;
        boolean isNotifyEnable = true;
        boolean isDSInitEnable = true;
        ArrayList<String> args = new ArrayList<String>();

        // Flags may appear anywhere and in any case, and repeating one has the same effect as
        // giving it once; removing them leaves only target, -p and password for the positional
        // checks.
        for(int n = 0; n < params.length; n ++) {
            String param = params[n];
            if(param.equalsIgnoreCase("-sesOff")){
        		isSESEnable = false;
        	}
            else if(param.equalsIgnoreCase("-notiOff")){
        		isNotifyEnable = false;
        	}
            else if(param.equalsIgnoreCase("-dsInitOff")){
        		isDSInitEnable = false;
        	}
            else {
                args.add(param);
            }
        }
        params = args.toArray(new String[0]);
        // At most three positional tokens (target, -p, password) are accepted; the first extra one
        // is reported.
        if ( params.length > 3 ) {
            return RaidToolLib.invalidParamter(raidcmd, params[3]);
        }
        // With no target and several devices the user must choose, so the device list is shown
        // before failing; with a single device the later branch defaults to index 1.
        if(params.length == 0 && agent.devices.size()>1){
			String devStr = CONNECT.listDevices(agent);	
			raidcmd.println(devStr);
			return RaidToolLib.Fail(raidcmd, "Need to specify one when multiple devices exist");
		}
		String strPasswd = "";
		boolean noPrompt = false;
		int deviceIdx = -1;
		long uid = - 1;
		// One token is the target, three are target, -p, password. The target is uid= plus hex
		// digits, e.g. uid=1A2B gives uid 6699, or a decimal index of at least 1; anything
		// unparseable, including a lone -p when several devices exist, lands in the catch as an
		// invalid parameter.
		if(( params.length == 3 || params.length == 1 ) ){
			try{							
				if(params.length == 1 && params[0].equalsIgnoreCase("-p") && agent.devices.size()==1)
                    return RaidToolLib.invalidParamter(raidcmd, "Use -p option without password" );
                if(params[0].startsWith("uid=")){
                    uid = Long.parseLong(params[0].substring(4) , 16);
                }
                else{
				    deviceIdx = Integer.parseInt(params[0]);
				    if(deviceIdx<=0)
					    return RaidToolLib.notExist(raidcmd, "No such device: '" + deviceIdx + "'");
                }
	        }
	        catch (Exception e) {    
	        	return RaidToolLib.invalidParamter(raidcmd, params[0]);
	        }  			
			if(params.length == 3) {
				try{ 
					if( !params[1].equalsIgnoreCase("-p"))
                        return RaidToolLib.invalidParamter(raidcmd, params[1]);
					strPasswd = params[2];
					noPrompt = true;
				}
				catch (Exception e) {    
		        	return RaidToolLib.invalidParamter(raidcmd, params[0]);
		        }  
			}
		}
		else if(agent.devices.size()==1 && params.length==2){
			try{
				if(!params[0].equalsIgnoreCase("-p"))
                    return RaidToolLib.invalidParamter(raidcmd, params[0]);
				strPasswd = params[1];
				noPrompt = true;
				deviceIdx = 1;
			}
			catch (Exception e) {    
	        	return RaidToolLib.invalidParamter(raidcmd, params[0]);
	        }  
		}	
		else {
            if(agent.devices.size()>1){                
                stdOP.setValues("", 1, 3, raidcmd.getProperty("command_connect_no_sepcify_controller"), null, null);	 
                raidcmd.println(stdOP.getOutput());
	    		return 3;
            }
            deviceIdx = 1;
		}
		// deviceIdx stays -1 only on the uid path, so isIdx false means lookup by uid.
		boolean isIdx = deviceIdx>=1;

		Device device = null;
		if( !isIdx ){
			// The whole list is scanned, so if several devices share the uid the last one is
			// chosen.
			for(int d=0; d<agent.devices.size(); d++){
				if(agent.devices.get(d).uid == uid)
					device = agent.devices.get(d);
			}
			if(device == null)
				return RaidToolLib.notExist(raidcmd, "No such controller ID: '" + Long.toHexString(uid) + "'");				
		}else {
			// The index is 1-based: with two devices, 2 maps to devices.get(1) and 3 is rejected.
			if(deviceIdx > agent.devices.size())
			    return RaidToolLib.notExist(raidcmd, "No such device: '" + deviceIdx + "'");
			device = agent.devices.get(deviceIdx-1);
		}
		if( device == null ) {
			return RaidToolLib.notExist(raidcmd, "No such device");
		}
		try {
			int port;
			// The SSL-dependent default is replaced whenever agent.port renders as a non-empty
			// string.
			if(agent.useSSL) 
				port = 58630;  //secure port
			else
				port = 58632;  //non-secure port

			strPort = String.valueOf(agent.port);
			if(!strPort.equals(""))
				port = Integer.parseInt(strPort);
			// Clearing here keeps enclosure entries of a previous selection out of
			// setJBODAndEnclosure below.
			raidcmd.enclosure.clear();
			// A separate Device connection is opened for the chosen controller; -sesOff and
			// -notiOff reach it as the last two arguments.
			Device newDevice = new Device(agent.ip,
										port,
										device.uid,
										device.deviceID,
										(byte)4,
										agent.useSSL,
										isSESEnable,
										isNotifyEnable);
			// A failure anywhere in this load sequence jumps to the outer catch and returns Fail
			// before raidcmd.m_device is replaced.
			newDevice.initControllerPagesData();
			newDevice.chkEIVersion(newDevice.getEISpecVersion());

            newDevice.initLDOpProperty(false);

			newDevice.initAllChannels();
			newDevice.initPeripheralDevice();
			newDevice.initAllSAFTEDevices();
			newDevice.initAllDisks();
			newDevice.initAllLogicalDrives();
			newDevice.initAllLogicalVolumes();
			newDevice.initAllHostLuns();
			// Failure to read the interface identifier code is ignored so selection continues.
			try{
                newDevice.initObjInterfaceIdentifierCode();
            }
            catch (Exception e) {
            }
            // On rejection the new connection and its agent are closed and raidcmd.m_agent is
            // taken back from the previously selected device; an exception during the check also
            // reports unsupported firmware.
            try{
                if( !IftLicense.isESVA(newDevice)){
                    newDevice.getAgent().close();
                    newDevice.close();
                    raidcmd.m_agent = raidcmd.m_device.getAgent();
                    return RaidToolLib.notSupportFW(raidcmd, "The CLI only support ESVA subsystems");
                }
			    // The new device becomes current only after the license check passes.
			    raidcmd.m_device = newDevice;
            }
            catch (Exception e) {
                return RaidToolLib.notSupportFW(raidcmd, "The CLI only support ESVA subsystems");
            }
            
			//must init data before support check
			try{
                // Snapshot support is read after the init calls above; SAS/BAS/BAT data loads only
                // when snapshots are supported and -dsInitOff was absent, and errors here leave
                // the selection intact.
                raidcmd.supportSnapshot = raidcmd.m_device.supportSnapshot;
				raidcmd.supportSnapshot = raidcmd.m_device.isSnapshotSupport();
                if( raidcmd.supportSnapshot() && isDSInitEnable )
				    raidcmd.m_device.initAllSASAndBASAndBAT();
			}
			catch (Exception e) {
			}
			// supportIscsiIQN becomes true only when the attribute read succeeds; on failure it
			// keeps its previous value.
			try{
				raidcmd.m_device.getAllISCSIHostAttribute();
				raidcmd.supportIscsiIQN = true;
			}
			catch (Exception e) {								
			}
			raidcmd.m_device.register();		
			raidcmd.setJBODAndEnclosure();
			raidcmd.setUpViewByModelName();
			stdOP.setValues("", 1, 0, raidcmd.m_device.toString() + " selected.", null, null );
			result = stdOP.getOutput();
			retCode = 0;
		}
        catch (Exception e) {
            return RaidToolLib.Fail(raidcmd);
        }
		if( params.length >=2 && params[1].equalsIgnoreCase("-p") ){
			noPrompt = true;
		}
		// Surrounding quotes kept by the tokenizer are stripped, so "\"abc\"" or "'abc'" becomes abc.
		if((strPasswd.startsWith("\"") && strPasswd.endsWith("\""))
				|| (strPasswd.startsWith("'") && strPasswd.endsWith("'")))
			strPasswd = strPasswd.substring(1, strPasswd.length() - 1);
		// The password is recorded before locking; the failure paths below reset it to null.
		raidcmd.m_strPasswd = strPasswd;

		try {
			// The lock checks the password against the listed device's deviceID; success leads to
			// unlock and pooling, while the catch sorts failures by opcode and status.
			agent.forceLock(strPasswd, 0, device.deviceID);
			
		} catch (AgentException ae) {
			if(ae.opcode == Agent.OP_LOCK 
					&& ae.status==344) { //the controller already locked
				// An already locked controller leaves the new device selected: the success text
				// prints, then a code 1 line, and 1 is returned.
				raidcmd.println(result);
				stdOP.setValues("", 1, 1, "", null, null );	
				 raidcmd.println(stdOP.getOutput());
				 return 1;
			}
			else if((ae.opcode == Agent.OP_LOCK
					 || ae.opcode == Agent.OP_SET_PASSWORD
					 || ae.opcode==55)	
				&& ae.status == 345){ //password incorrect
                
				// A password from the command line gets no retry: the new device is closed and
				// cleared and code 10 is returned.
				if(noPrompt){
					raidcmd.m_device.close();
					raidcmd.m_device = null;
					raidcmd.m_strPasswd = null;
					stdOP.setValues("", 1, 10, raidcmd.getProperty("command_connect_pwd_incorrect"), null, null );
					raidcmd.println(stdOP.getOutput());
					return 10;
				}
				else{
					// Otherwise the password is read once from the console while EraserThread
					// masks the input.
					EraserThread et = null;	
					et = new EraserThread("\rPassword: ", raidcmd);
					Thread mask = new Thread(et);
					mask.start();
					try {
						strPasswd = raidcmd.buf.readLine();
						et.stopMasking();
					} catch (IOException ioe) {         
						// A read error prints code 1 and sets retCode, but the retry below still
						// runs with the earlier password value.
						stdOP.setValues("", 1, 1, raidcmd.getProperty("command_connect_read_pwd_error"), null, null );
						raidcmd.println(stdOP.getOutput());
						retCode = 1;
					} 

					// The retry handles the same statuses; a second wrong password clears m_device
					// and the password and returns 10.
					try{
						raidcmd.m_strPasswd = strPasswd;						
						agent.forceLock(strPasswd, 0, device.deviceID);	
						device.unLock();
					}
					catch(AgentException aae){
						if(aae.opcode == Agent.OP_LOCK 
								&& aae.status==344) { //the controller already locked
							raidcmd.println(result);
							stdOP.setValues("", 1, 1, "", null, null );	
							raidcmd.println(stdOP.getOutput());
							return 1;
						}
						else if((aae.opcode == Agent.OP_LOCK
								 || aae.opcode == Agent.OP_SET_PASSWORD
	       						 || aae.opcode==55)
								&& aae.status == 345){
							raidcmd.m_device = null;
							raidcmd.m_strPasswd = null;
							stdOP.setValues("", 1, 10, raidcmd.getProperty("command_connect_pwd_incorrect"), null, null );
							raidcmd.println(stdOP.getOutput());
							return 10;
						}
						else{
							stdOP.setValues("", 1, 1, "", null, null );
							raidcmd.println(stdOP.getOutput());
							raidcmd.m_device = null;
							raidcmd.m_strPasswd = null;
							return 1;
						}
					}
				}
			}
			else{
				// Any other lock failure clears the selection and returns 1.
				stdOP.setValues("", 1, 1, "", null, null );
				raidcmd.println(stdOP.getOutput());
				raidcmd.m_device = null;
				raidcmd.m_strPasswd = null;
				return 1;
			}
		}
		
		// Unlock errors are ignored; after a successful retry this unlock runs a second time.
		try{
			device.unLock();
		}
		catch(AgentException ae){}
		
		if( raidcmd.m_device != null ){
			RaidToolLib.addDeviceToPool(raidcmd.m_device);
			if( raidcmd.m_strPasswd != null )
				RaidToolLib.addPwd(raidcmd.m_device.getUID(), raidcmd.m_strPasswd);
		}
		// retCode is 0 here unless the password read failed and the retry lock still succeeded.
		raidcmd.println(result);	
		return retCode;  
	}
}
