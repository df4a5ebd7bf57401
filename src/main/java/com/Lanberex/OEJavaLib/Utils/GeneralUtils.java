/*
 * Static helpers that give the app a persistent random device identifier and read or write whole
 * files as byte arrays. The identifier is cached in a static field after its first lookup and
 * depends on OEJavaEngine.mAppContext being set before that call. The file helpers report failure
 * by returning null or false instead of throwing.
 */
package com.Lanberex.OEJavaLib.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.Lanberex.OEJavaLib.OEJavaEngine;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Provides some general android helper functions
 */
public class GeneralUtils {
    
    // The logging/error boxes are force disabled here.
    public static final boolean LOGGING_ENABLED = false;
    public static final boolean ERRORBOX_ENABLED = false;
    
    
    public static void Log(String Msg) {
    }

    public static void ErrorBox(String Title, String ErrorText) {
    }
    
    public static void OutputMemUsage() {
    }
    
    /**
     * Cached after the first successful lookup; stays null until OEJavaEngine.mAppContext is
     * available.
     */
    private static String DeviceID = null;
    /**
     * Used both as the preferences file name and as the key inside it.
     */
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    /**
     * Synchronized so that concurrent first calls can't each generate and store a different UUID.
     * Returns null if called before the engine context exists; a later call then retries.
     */
    public synchronized static String GetDeviceID() {  
        if (DeviceID == null && OEJavaEngine.mAppContext != null) {
            SharedPreferences sharedPrefs = OEJavaEngine.mAppContext.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            DeviceID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (DeviceID == null) {
                DeviceID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, DeviceID);
                // commit writes synchronously, so the new id is on disk before the method returns
                // and is reused after a restart.
                editor.commit();
            }
        }   
        return DeviceID;
    }

    public static byte[] ReadFile(String FullPath) {
        File file = new File(FullPath);
        // A zero-length result returns null, the same value as a read failure.
        if(file.length() ==0) {
            return null;
        }
        // The buffer is sized to the length at this moment; readFully throws if the stream ends
        // sooner, which the IOException catch turns into null.
        byte[] filedata = new byte[(int)file.length()];
        DataInputStream dis=null;
        try {
            dis = new DataInputStream(new FileInputStream(file));
            dis.readFully(filedata);
            dis.close();

            return filedata;
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) {
        }
        finally {
            if(dis!=null) {
                try { 
                    dis.close();
                } catch(IOException e2) {
                }
            }
        }              
        return null;
    }


    public static boolean WriteToFile(String FullPath,byte[] Data) {
        // Null or empty data is refused before the file is opened, so an existing file is left
        // untouched.
        if(Data == null || Data.length == 0) {
            return false;
        }
        File file = new File(FullPath);
        FileOutputStream tmpOutputStream=null;

        try {
            // Opening with this constructor truncates any existing file before the write.
            tmpOutputStream = new FileOutputStream(file);
            tmpOutputStream.write(Data);
            return true;
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) {
        }
        finally {
            if(tmpOutputStream!=null) {
                try { 
                    tmpOutputStream.close();
                } catch(IOException e2) {
                }
            }
        }
        return false;
    }
}
