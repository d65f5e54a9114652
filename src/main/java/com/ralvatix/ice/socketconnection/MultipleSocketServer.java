/*
 * Receives a content download over one accepted socket, saves it as a zip file and extracts it in
 * a background task. run reads a long byte count and a UTF header string, then streams the rest of
 * the bytes into the zip file and posts percentage updates to MainActivity's handler. When the
 * count reaches zero it starts UnZipTask. UnZipTask sets isUnzipping, which stops
 * closeSocketConnection from posting "Server down", extracts the archive, then parses the saved
 * header to update the train details and dispatch catalogue and steward messages. Failures at each
 * stage are reported as ERROR_WHILE_DOWNLOADING on the same handler.
 */
package com.ralvatix.ice.socketconnection;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.ralvatix.ice.R;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.utilities.ParamDefaults;
import com.ralvatix.ice.utilities.UnzipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MultipleSocketServer implements Runnable
{
    private String TAG = "MultipleSocketServer";
    MainActivity homeScreen;
    private Socket connection;
    /**
     * Header string read by run and parsed later by UnZipTask.onPostExecute, so it must stay set
     * until extraction finishes.
     */
    String message;
    /**
     * Set by UnZipTask before extraction starts and read by closeSocketConnection.
     */
    boolean isUnzipping=false;

    public MultipleSocketServer(MainActivity home, Socket connection)
    {
        this.connection = connection;
        homeScreen=home;
        MainActivity.isSocketServerRunning=true;
    }

    public void run() {
        BufferedInputStream isr;
        OutputStream output=null;
        DataInputStream DIS=null;
        try
        {
            Log.i(TAG,"Got catelog details From Teacher");
            long remaining=0;
            isr = new BufferedInputStream(connection.getInputStream());
            DIS=new DataInputStream(isr);
            // Wire order is an 8-byte big-endian payload length, then a length-prefixed
            // modified-UTF-8 header, then the raw zip bytes; reading them in another order would
            // misparse the stream.
            long len=DIS.readLong();
            remaining=len;
            message=DIS.readUTF();
                    /*create new directory to store zip file*/
            File mydir = new File(ParamDefaults.CONTENTDIRECOTY);
            try
            {
                if(!mydir.exists())
                {
                    // A false result from mkdirs is ignored, so a missing directory only surfaces
                    // later when the zip file cannot be opened.
                    mydir.mkdirs();
                }
            }
            catch (Exception e){
                Log.e(TAG, "Error while creating directory, "+mydir);
            }
                    /*Create one new ZIP file to store content which came from Teacher*/
            File f = new File(ParamDefaults.ZIP_FILE_CONTENTDIRECOTY);
            // FileOutputStream creates the zip file or truncates an existing one, so each download
            // replaces the previous archive.
            output = new FileOutputStream(f);
            try
            {
                Log.i(TAG, "ZIP File Created");
                byte[] buffer = new byte[65536];
                int read;
                // Reads up to 64 KB per call, and the loop ends at end of stream rather than at
                // remaining reaching zero.
                while ((read = DIS.read(buffer, 0, buffer.length)) != -1  )
                {
                    // Once MainActivity.isServerRunning is cleared the loop stops without writing
                    // the chunk, and the finally block closes the partial file and the socket.
                    if(MainActivity.isServerRunning) {
                        output.write(buffer, 0, read);
                    }
                    else
                        break;
                    remaining -= read;
                    // Bytes received so far divided by the total; for example len 200000 with one
                    // 65536-byte read leaves remaining 134464, giving 32.768 percent, sent as
                    // "32".
                    double percentage = len - remaining;
                    percentage=(percentage/(double)len)*100.0;
                    Message msg = MainActivity.mTaskHandler.obtainMessage(MainActivity.TaskHandler.UPDATE_PROGRESSBAR,String.valueOf((int)percentage));
                    // Dropping queued progress messages first keeps only the newest percentage
                    // waiting in the handler.
                    MainActivity.mTaskHandler.removeMessages(MainActivity.TaskHandler.UPDATE_PROGRESSBAR);
                    MainActivity.mTaskHandler.sendMessage(msg);
                    // Uses exact equality, so extraction starts only when the bytes read match the
                    // declared length; a stream that ends short never starts UnZipTask.
                    if(remaining==0){
                        output.flush();
                        output.close();
                        output= null;
                        // Destination directory first and zip path second, matching params[0] and
                        // params[1] in doInBackground.
                        new UnZipTask().execute(ParamDefaults.CONTENTDIRECOTY,ParamDefaults.ZIP_FILE_CONTENTDIRECOTY);
                    }
                }

            }
            catch (Exception e){
                Log.i(TAG,"Exception");
                MainActivity.mTaskHandler.removeMessages(MainActivity.TaskHandler.ERROR_WHILE_DOWNLOADING);
                MainActivity.mTaskHandler.sendEmptyMessage(MainActivity.TaskHandler.ERROR_WHILE_DOWNLOADING);
                if (output != null) output.close();
            }
            finally
            {
                // output is null here when it was already closed at remaining == 0, so that close
                // is not repeated.
                if (output != null)	output.close();
                closeSocketConnection();
            }
        }
        catch (Exception e)
        {
            Log.i(TAG,"Exception");
            MainActivity.mTaskHandler.removeMessages(MainActivity.TaskHandler.ERROR_WHILE_DOWNLOADING);
            MainActivity.mTaskHandler.sendEmptyMessage(MainActivity.TaskHandler.ERROR_WHILE_DOWNLOADING);
        }
        finally
        {
            // Runs a second time after the inner finally; by then connection is null and the close
            // is skipped.
            closeSocketConnection();
        }
    }

    /** This method is used to check whether socket is connected or not, if yes close it.
     */
    private void closeSocketConnection()
    {
        try
        {
            // Clearing connection after closing lets a later call skip the close.
            if(connection!=null && connection.isConnected()){
                Log.i("FILE","Finaly Shutdown");
                connection.close();
                connection=null;
            }
        }
        catch (Exception e)
        {
            // If the first close throws, the close is tried again unconditionally and its own
            // failure is only printed.
            try {
                if(connection!=null){
                    connection.close();
                    connection=null;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        // isUnzipping is set in UnZipTask.onPreExecute, so "Server down" (SHOW_TOAST) is suppressed
        // once an unzip has begun.
        if(isUnzipping == false) {
            Message msg = MainActivity.mTaskHandler.obtainMessage(MainActivity.TaskHandler.SHOW_TOAST, "Server down");
            MainActivity.mTaskHandler.sendMessage(msg);
        }
    }


    /**
     * this class is used to unzip downloaded content in backgorund in seperate thread*/
    private class UnZipTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isUnzipping=true;
            Message msg = MainActivity.mTaskHandler.obtainMessage(MainActivity.TaskHandler.SHOW_TOAST, "");
            MainActivity.mTaskHandler.sendMessage(msg);
            Message msg1 = MainActivity.mTaskHandler.obtainMessage(MainActivity.TaskHandler.SHOW_UNZIP_DIALOG, homeScreen.getResources().getString(R.string.setting_catalogue));
            // Clearing pending dialog messages before sending means only one unzip dialog request
            // is queued.
            MainActivity.mTaskHandler.removeMessages(MainActivity.TaskHandler.SHOW_UNZIP_DIALOG);
            MainActivity.mTaskHandler.sendMessageDelayed(msg1, 0);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String filePath = params[1];
            String destinationPath = params[0];
            File archive = new File(filePath);
            // A missing archive returns false, and onPostExecute then reports the download failed.
            if(archive.exists())
            {
                try {
                    // Every entry goes through unzipEntry, then the same archive and directory are
                    // also passed to UnzipUtil; any exception from either makes the task return
                    // false.
                    ZipFile zipfile = new ZipFile(archive);
                    for (Enumeration e = zipfile.entries(); e.hasMoreElements();)
                    {
                        ZipEntry entry = (ZipEntry) e.nextElement();
                        unzipEntry(zipfile, entry, destinationPath);
                    }
                    zipfile.close();

                    new UnzipUtil(ParamDefaults.ZIP_FILE_CONTENTDIRECOTY , ParamDefaults.CONTENTDIRECOTY).unzip();

                } catch (Exception e) {
                    return false;
                }
                // Returns true only when every entry was extracted.
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
			/*after successfully unzip downloaded content do
			 * tasks*/
            if(result==true){
                try{
                    // The message is "response@..." split on "@". Field 1 is the server IP, 2 goes
                    // to PROCESS_CATALOGUE_DATA, 3..8 are train details, and 9 and 10 are
                    // re-joined for STEWARDSnSERVICEDETAILS. Fewer than 11 fields throws and is
                    // only logged.
                    if (message.startsWith("response"))
                    {
                        // For example "response@ip@cat@T1@a@b@c@d@e@s1@s2" sets the server IP to
                        // "ip", sends "cat" for catalogue processing and "s1@s2" for steward
                        // details.
                        String[] massageSpliter=message.split("@");
                        MainActivity.mServerIpaddress = massageSpliter[1];
                        // The stored train details are replaced only when field 3 differs from the
                        // stored train number; otherwise the existing rows are kept.
                        if(!MainActivity.mMasterDB.get_train_number().equals(massageSpliter[3]))
                        {
                            MainActivity.mMasterDB.delete_current_train_table_content();
                            MainActivity.mMasterDB.initialize_current_train_details(massageSpliter[3], massageSpliter[4], massageSpliter[5], massageSpliter[6], massageSpliter[7], massageSpliter[8]);
                        }
                        Message msg = MainActivity.mTaskHandler.obtainMessage(MainActivity.TaskHandler.PROCESS_CATALOGUE_DATA, massageSpliter[2]);
                        MainActivity.mTaskHandler.sendMessage(msg);
                        message=null;
                        Message msg1 = MainActivity.mTaskHandler.obtainMessage(MainActivity.TaskHandler.STEWARDSnSERVICEDETAILS, massageSpliter[9]+"@"+massageSpliter[10]);
                        MainActivity.mTaskHandler.sendMessage(msg1);
                        message=null;
                        // Removes "images.zip" from the content directory only after both messages
                        // are dispatched.
                        deleteDownloadFile(ParamDefaults.CONTENTDIRECOTY, "images.zip");
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                MainActivity.mTaskHandler.sendEmptyMessage(MainActivity.TaskHandler.ERROR_WHILE_DOWNLOADING);
            }

        }
    }

    /**
     * Directory entries become directories; for file entries the parent directories are created
     * first, then FileOutputStream creates or truncates the target, and both streams are closed in
     * finally.
     */
    private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException
    {

        if (entry.isDirectory()) {
            createDir(resolveEntryFile(outputDir, entry));
            return;
        }

        File outputFile = resolveEntryFile(outputDir, entry);
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        } finally {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }


    /**
     * Canonicalises the base and the target so that ".." parts and links are resolved before
     * comparing; for example base /data/c with entry "../x" resolves to /data/x, does not start
     * with "/data/c/" and throws. The trailing separator keeps a sibling such as /data/cx from
     * counting as inside /data/c.
     */
    private File resolveEntryFile(String outputDir, ZipEntry entry) throws IOException
    {
        File base = new File(outputDir).getCanonicalFile();
        File target = new File(base, entry.getName()).getCanonicalFile();
        String basePath = base.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!target.equals(base) && !target.getPath().startsWith(prefix)) {
            throw new IOException("Zip entry outside target dir: " + entry.getName());
        }
        return target;
    }

    /**
     * An existing directory returns at once; a failed mkdirs throws a RuntimeException, which
     * doInBackground catches and turns into false.
     */
    private void createDir(File dir)
    {
        if(dir.exists())
        {
            return;
        }
        if( !dir.mkdirs() )
        {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Renames the file to its path plus the current milliseconds, then deletes the renamed file;
     * the results of renameTo and delete are not checked.
     */
    public void deleteDownloadFile(String InstalledFilePath, String fileName) {
        try {
            File file_download = new File(InstalledFilePath,fileName);
            if (file_download.exists()) {

                File to = new File(file_download.getAbsolutePath() + System.currentTimeMillis());
                file_download.renameTo(to);
                to.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
