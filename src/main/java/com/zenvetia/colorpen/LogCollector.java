package com.zenvetia.colorpen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Collects the app's own log with logcat and sends it, with the crash file, as an e-mail
 * attachment.
 */
public class LogCollector {

    private Context mContext;

    private ArrayList<String> mLastLogs = new ArrayList<String>();

    public LogCollector(Context context) {
        mContext = context;
    }

    /**
     * Reads this process's log lines with "logcat -d". Returns false where logcat can't run or
     * gives nothing.
     */
    public boolean collect() {
        ArrayList<String> lines = new ArrayList<String>();
        try {
            // -d dumps the log and exits instead of following it, and --pid keeps only this
            // process's lines. Error output is merged into the same stream, so it is read rather
            // than left to fill up.
            java.lang.Process process = new ProcessBuilder("logcat", "-d", "-v", "time",
                    "--pid=" + Process.myPid()).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            // A non-zero exit throws the read lines away and keeps the previous log.
            if (process.waitFor() != 0) {
                return false;
            }
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            return false;
        }
        // The log is replaced only on success. An empty dump still replaces it but reports false.
        mLastLogs = lines;
        return !lines.isEmpty();
    }

    /**
     * Writes the preface and the collected log to filePath, then starts an e-mail to "to" with
     * that file, and the crash file when it exists, attached. The sixth argument is always null
     * from its callers.
     */
    public boolean sendLogFile(String to, String subject, String body, String preface,
                               String logFilePath, String unused, String crashFilePath) {
        // The file holds whatever the last successful collect gathered. Before any collect, that
        // is only the preface.
        if (!saveLogFile(preface, logFilePath)) {
            return false;
        }
        String authority = mContext.getString(R.string.provider_google);
        ArrayList<Uri> files = new ArrayList<Uri>();
        try {
            // getUriForFile throws IllegalArgumentException when the path is not under a root
            // configured for this authority. That case ends in false with no mail started.
            files.add(FileProvider.getUriForFile(mContext, authority, new File(logFilePath)));
            if (crashFilePath != null && new File(crashFilePath).isFile()) {
                files.add(FileProvider.getUriForFile(mContext, authority, new File(crashFilePath)));
            }
        } catch (IllegalArgumentException e) {
            return false;
        }

        // ACTION_SEND takes a single Uri in EXTRA_STREAM, and ACTION_SEND_MULTIPLE takes an
        // ArrayList. The extra below must match the action chosen here.
        Intent intent = new Intent(files.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        // This MIME type limits the choice to e-mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (files.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        }
        // Without this grant, the receiving app cannot open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Writes the preface, then the lines of the last collect, to filePath.
     */
    public boolean saveLogFile(String preface, String filePath) {
        try {
            // Overwrites any existing file at filePath.
            FileWriter writer = new FileWriter(filePath);
            writer.write(preface + "\n");
            for (String line : mLastLogs) {
                writer.write(line + "\n");
            }
            writer.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
