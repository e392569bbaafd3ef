package com.miterio.jpki.pkcs7;

import java.io.PrintStream;

final class ConsoleSpinner extends Thread {
    private String message;
    private int delay;
    private boolean stopped;

    ConsoleSpinner(String message) {
        delay = 2;
        this.message = message;
        stopped = false;
    }

    public final void requestStop() {
        stopped = true;
    }

    @Override
    public final void run() {
        PrintStream out = System.out;

        out.print('\r' + message);
        do {
            out.flush();
            if (stopped) break;

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                break;
            }

            out = System.out;
            out.print('\r' + message + "  ");
            out.write(0x08);
            out.write(0x08);
        } while (true);

        System.out.print("\r");

        int n = message.length();
        for (int i = 0; i < n; i++)
            System.out.print(" ");
        System.out.print(" \r");
    }

    public final void setDelay(int delay) {
        if (delay > 0) this.delay = delay;
    }
}
