/*
 * Commands implement execute, taking a RaidCmd and job ID, returning int.
 */
package com.lib.raidcmd;

public interface ICommand
{
    public int execute(RaidCmd rc, String jobID);
}
