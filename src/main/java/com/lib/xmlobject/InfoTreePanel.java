/*
 * Shows a device's configuration as an always-expanded JTree inside a scroll pane, and lets the
 * user save it to a file or load settings from one. The InfoTreeNodeList in cfgInfoList fills the
 * same rootNode that the tree displays. refresh, setText and this_ancestorAdded all refill that
 * node through initTreeData, reload the model and expand every row. A right-click builds a popup
 * whose actions write cfgInfoList's text or XML output to a chosen file, or read an XML file into
 * it and refresh. The Device constructor builds only rootNode and cfgInfoList, with no tree, model
 * or listeners.
 */
package com.lib.xmlobject;

import jalterix.Device;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.AncestorEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import newraidmgr.MainFrame;

import tool.UnicodeProperties;

public
class InfoTreePanel
    extends JScrollPane
    implements SetTextCall
{
    JTree jTree1;
    MainFrame parent;
    public InfoTreeNodeList cfgInfoList;
    DefaultMutableTreeNode rootNode;
    DefaultTreeModel treeModel;
    InfoTreeRenderer treeRenderer;
    InfoTreePanel_mouseAdapter ada;
    /**
     * Stays Unknown unless the second constructor sets it, and is read only when an
     * InfoTreeNodeList is created.
     */
    InfoTreeNodeList.SWType currentSWType = InfoTreeNodeList.SWType.Unknown;
    Device device;

    public
    InfoTreePanel( MainFrame parent )
    {
        this.parent = parent;

        try
        {
            jbInit();
            // Must run after jbInit, because the rebuild uses cfgInfoList, treeModel and jTree1,
            // which jbInit creates.
            refresh();
        }
        catch( Exception ex )
        {
            // Setup failures are only printed, so the panel can be left partly built.
            ex.printStackTrace();
        }
    }

    public
    InfoTreePanel( MainFrame parent, InfoTreeNodeList.SWType swtype )
    {
        this.parent = parent;
        try
        {
            // Set before jbInit, because jbInit passes currentSWType to the InfoTreeNodeList it
            // creates.
            currentSWType = swtype;
            jbInit();
            refresh();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    public
    InfoTreePanel( Device device, Properties sets, UnicodeProperties property, UnicodeProperties fwDef )
    {
        this.device = device;
        // The root label joins the device's model name with its agent's ip in parentheses.
        rootNode = new DefaultMutableTreeNode( new CfgInfoObject( device, "", device.getModelName() + " Array (" + device.getAgent().ip + ")", "XML_TAG_Controller_Device" ) );
        // currentSWType is still its Unknown initial value here.
        cfgInfoList = new InfoTreeNodeList( device, rootNode, sets, property, fwDef, currentSWType );
    }

    /**
     * Runs the same full rebuild as refresh.
     */
    public void setText(){
        this_ancestorAdded( null );
    }

    void jbInit()
        throws Exception
    {
        rootNode = new DefaultMutableTreeNode( new CfgInfoObject( parent.getCurrentDevice(), "", parent.getCurrentDevice().toString(), "XML_TAG_Controller_Device" ) );
        jTree1 = new JTree( rootNode );
        // The cast holds because JTree(TreeNode) wraps the node in a DefaultTreeModel.
        treeModel = (DefaultTreeModel)jTree1.getModel();
        // The node list gets rootNode itself, so whatever initTreeData puts under it appears in
        // the tree once the model is reloaded.
        cfgInfoList = new InfoTreeNodeList( parent, rootNode, currentSWType );

        treeRenderer = new InfoTreeRenderer();
        treeRenderer.setBackgroundSelectionColor( MainFrame.selectedBackground );
        treeRenderer.setBackgroundNonSelectionColor( MainFrame.mainBackground );

        jTree1.setCellRenderer( treeRenderer );
        jTree1.setExpandsSelectedPaths( true );
        jTree1.setRootVisible( true );

        jTree1.setRowHeight( 16 );

        // Routes collapse events to jTree1_treeCollapsed.
        jTree1.addTreeExpansionListener( new InfoTreePanel_jTree1_treeExpansionAdapter( this ) );
        jTree1.setBackground( MainFrame.mainBackground );
        jTree1.setEnabled( true );
        ada = new InfoTreePanel_mouseAdapter( this );

        jTree1.addMouseListener( ada );
        getViewport().setBackground( MainFrame.mainBackground );
        this.addAncestorListener( new InfoTreePanel_this_ancestorAdapter( this ) );
        getViewport().add( jTree1 );
    }


    public void refresh(){
        this_ancestorAdded( null );
    }

    void jTree1_mousePressed( MouseEvent e )
    {
        // Either the platform popup trigger or a right-button press opens the menu.
        if( e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3 )
        {
            maybeShowPopup( e );
        }
    }

    void jTree1_mouseReleased( MouseEvent e )
    {

    }

    /**
     * Builds a fresh menu on every click. Labels come from parent's properties. The host LUN item
     * is added only when parent is null or isKeyShowSupport is true. The restore item is added
     * only when the supportXmlRestore setting is "true" and UserLevel is not 2.
     */
    private
    void maybeShowPopup( MouseEvent e )
    {
        if( e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3 )
        {
            JPopupMenu popup = new JPopupMenu();
            JMenuItem output = new JMenuItem( parent.getProperty("InfoPaneMnuCfgToFileTxt" ) );

            output.addActionListener(
                new ActionListener()
                {
                    public
                    void actionPerformed( ActionEvent e )
                    {
                        // The chooser opens in the process's working directory.
                        JFileChooser fc = new JFileChooser( "." );
                        OutputFileFilter filter = new OutputFileFilter( "txt", "Text Files" );

                        fc.setFileFilter( filter );

                        int rc = fc.showSaveDialog( parent );

                        if( rc == JFileChooser.APPROVE_OPTION )
                        {
                            String name = fc.getSelectedFile().toString();

                            // The suffix check ignores case: "report" becomes "report.txt", while
                            // "REPORT.TXT" is kept as is. An existing file of that name is
                            // overwritten without asking.
                            if( !name.toLowerCase().endsWith( ".txt" ) )
                            {
                                name += ".txt";
                            }

                            File f = new File( name );

                            // try-with-resources flushes and closes the buffered stream even when
                            // the write fails. Write errors are shown in a message dialog.
                            try( BufferedOutputStream out = new BufferedOutputStream( new FileOutputStream( f ) ) )
                            {
                                out.write( cfgInfoList.outputAsByteArray_Text() );
                            }
                            catch( IOException e1 )
                            {
                                JOptionPane.showMessageDialog( parent, e1.getMessage() );
                            }
                        }
                    }
                } );
            popup.add( output );
            output = new JMenuItem( parent.getProperty("InfoPaneMnuCfgToFileXML" ) );
            output.addActionListener(
                new ActionListener()
                {
                    public
                    void actionPerformed( ActionEvent e )
                    {
                        JFileChooser fc = new JFileChooser( "." );
                        OutputFileFilter filter = new OutputFileFilter( "XML", "XML Files" );

                        fc.setFileFilter( filter );

                        int rc = fc.showSaveDialog( parent );

                        if( rc == JFileChooser.APPROVE_OPTION )
                        {
                            String name = fc.getSelectedFile().toString();

                            if( !name.toLowerCase().endsWith( ".xml" ) )
                            {
                                name += ".xml";
                            }

                            File f = new File( name );

                            try( BufferedOutputStream out = new BufferedOutputStream( new FileOutputStream( f ) ) )
                            {
                                // Same flow as the text export, except that the bytes come from
                                // outputAsByteArray_XML with the argument "rootNode".
                                out.write( cfgInfoList.outputAsByteArray_XML( "rootNode" ) );
                            }
                            catch( IOException e1 )
                            {
                                JOptionPane.showMessageDialog( parent, e1.getMessage() );
                            }
                        }
                    }
                } );
            popup.add( output );
            output = new JMenuItem( parent.getProperty("InfoPaneMnuLunSettingToFileXML" ) );
            output.addActionListener(
                new ActionListener()
                {
                    public
                    void actionPerformed( ActionEvent e )
                    {
                        JFileChooser fc = new JFileChooser( "." );
                        OutputFileFilter filter = new OutputFileFilter( "XML", "XML Files" );

                        fc.setFileFilter( filter );

                        int rc = fc.showSaveDialog( parent );

                        if( rc == JFileChooser.APPROVE_OPTION )
                        {
                            String name = fc.getSelectedFile().toString();

                            if( !name.toLowerCase().endsWith( ".xml" ) )
                            {
                                name += ".xml";
                            }

                            File f = new File( name );

                            try( BufferedOutputStream out = new BufferedOutputStream( new FileOutputStream( f ) ) )
                            {
                                // Same flow again, with the argument "HostLunSetting".
                                out.write( cfgInfoList.outputAsByteArray_XML( "HostLunSetting" ) );
                            }
                            catch( IOException e1 )
                            {
                                JOptionPane.showMessageDialog( parent, e1.getMessage() );
                            }
                        }
                    }
                } );
            if (parent == null || parent.isKeyShowSupport())
                popup.add( output );
            
            output = new JMenuItem( parent.getProperty("InfoPaneMnuCfgFromFileXML" ) );
            output.addActionListener(
                new ActionListener()
                {
                    public
                    void actionPerformed( ActionEvent e )
                    {
                        JFileChooser fc = new JFileChooser( "." );
                        OutputFileFilter filter = new OutputFileFilter( "XML", "XML Files" );

                        fc.setFileFilter( filter );

                        int rc = fc.showOpenDialog( parent );

                        if( rc == JFileChooser.APPROVE_OPTION )
                        {
                            // Unlike the save actions, no extension is added; the chosen name is
                            // used as is.
                            String name = fc.getSelectedFile().toString();
                            try
                            {
                                cfgInfoList.readXmlAndSetting( name );
                                // The tree is rebuilt only after a successful read. An exception
                                // from the read or the refresh is shown in a dialog instead.
                                refresh();
                            }
                            catch( Exception e1 )
                            {
                                JOptionPane.showMessageDialog( parent, e1.getMessage() );
                            }
                        }
                    }
                } );
            if ( parent.getSets("supportXmlRestore").equals("true") && parent.UserLevel != 2 )
                popup.add( output );
            
            // Shown at the click point, relative to the component that received the event.
            popup.show( e.getComponent(), e.getX(), e.getY() );
        }
    }


    /**
     * Draws each cell with DefaultTreeCellRenderer and then replaces only the text colour. The
     * background colours are set in jbInit.
     */
    class InfoTreeRenderer
        extends DefaultTreeCellRenderer
    {
        public
        InfoTreeRenderer()
        {
            super();
        }

        public
        Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus )
        {
            super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );

            if( sel )
            {
                this.setForeground( MainFrame.selectedForeground );
            }
            else
            {
                this.setForeground( MainFrame.mainForeground );
            }

            // The same renderer instance is returned for every cell.
            return this;
        }
    }

    /**
     * Undoes a collapse along the selected path: collapsing an ancestor of the selected node
     * re-expands it, while nodes off that path stay collapsed. With no selection the path is null
     * and expandPath does nothing.
     */
    void jTree1_treeCollapsed( TreeExpansionEvent e )
    {
        jTree1.expandPath( jTree1.getSelectionPath() );
    }

    /**
     * The event is not used; refresh and setText pass null.
     */
    void this_ancestorAdded( AncestorEvent e )
    {
        cfgInfoList.initTreeData();

        // Reloading tells the tree that the whole structure changed, which collapses it, so the
        // loop below expands it again.
        treeModel.reload();

        // getRowCount is read on every pass, so rows revealed by expanding earlier rows are also
        // visited and the whole tree ends up open.
        for( int i = 0; i < jTree1.getRowCount(); i++ )
        {
            jTree1.expandRow( i );
        }

        getViewport().repaint();
    }
}
