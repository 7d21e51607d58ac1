package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.RaidCmd;

/**
 * Prints a prompt and, on a console, overwrites each typed character with '*' until
 * stopMasking(). Without a console (piped input, tests) it prints the prompt only.
 */
public class EraserThread implements Runnable {

    private String prompt;
    private RaidCmd raidcmd;
    /**
     * The flag is volatile because stopMasking() sets it from another thread while run() polls it.
     */
    private volatile boolean stop = false;
    private boolean ended = false;

    public EraserThread(String prompt, RaidCmd raidcmd) {
        this.prompt = prompt;
        this.raidcmd = raidcmd;
    }

    public void run() {
        raidcmd.print(prompt);
        // Masking needs both a console and output to System.out. Otherwise a backspace and a star
        // every millisecond would pile up in the output.
        if (System.console() != null && raidcmd.out == System.out) {
            while (!stop) {
                // Backspace then '*' each millisecond covers whatever character the terminal just
                // echoed.
                raidcmd.print("\010*");
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // back to the line's start, over a '*' written after the typed newline
            raidcmd.print("\r");
        }
        // ended is set under the lock, so stopMasking() either sees it already true or is woken by
        // notifyAll.
        synchronized (this) {
            ended = true;
            notifyAll();
        }
    }

    /** Stops the masking and waits (at most a second) until run() has ended. */
    public synchronized void stopMasking() {
        stop = true;
        try {
            if (!ended) {
                wait(1000);
            }
        } catch (InterruptedException e) {
        }
    }
}
