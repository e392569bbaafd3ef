package com.miterio.jpki.pkcs7;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public final class PasswordPrompt {

    private static String promptDefault() {
        return HmacCalculator.readPassword("Password: ");
    }

    private static String promptDefaultAgain() {
        return HmacCalculator.readPassword("Password: ");
    }

    public static String readPassword(String prompt) {
        ConsoleSpinner spinner = new ConsoleSpinner(prompt);
        String password;

        spinner.start();
        try {
            Reader reader = new InputStreamReader(System.in);
            BufferedReader br = new BufferedReader(reader);
            password = br.readLine();

        } catch (IOException e) {
            password = null;

        } finally {
            spinner.requestStop();
        }

        return password;
    }

    private static String readMaskedPassword(String prompt, int delay) {
        ConsoleSpinner spinner = new ConsoleSpinner(prompt);
        String password;

        spinner.setDelay(delay);
        spinner.start();
        try {
            Reader reader = new InputStreamReader(System.in);
            BufferedReader br = new BufferedReader(reader);
            password = br.readLine();

        } catch (IOException e) {
            password = null;

        } finally {
            spinner.requestStop();
        }

        return password;
    }
}
