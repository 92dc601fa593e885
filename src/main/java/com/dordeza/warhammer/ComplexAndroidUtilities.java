package com.dordeza.warhammer;

import android.content.res.AssetManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ComplexAndroidUtilities {

	private static final String TAG = "ComplexAndroidUtilities";

	/**
	 * Reads the data from the specified file and returns it.
	 * 
	 * @param filePath
	 *            The path of the file to be read.
	 * @return The contents of the specified file in the StreamingAssets folder.
	 */
	public static byte[] loadFileContentFromAssetBundle(String filePath) {
		byte[] buffer = null;

		try (InputStream is = UnityPlayer.currentActivity.getAssets().open(
					filePath)) {
			int size = is.available();
			buffer = new byte[size];
			new DataInputStream(is).readFully(buffer);
		} catch (IOException e) {
			Log.e(TAG,
					"Received error while loadFileContentFromAssetBundle was trying to load file: "
							+ filePath, e);
			buffer = null;
		}

		return buffer;
	}

	/**
	 * Returns whether or not the specified file exists inside the StreamingAssets folder.
	 * @param filePath The path to the file inside the StreamingAssets folder.
	 * @return whether or not the file exists in the StreamingAssets folder.
	 */
	public static boolean fileExistsInStreamingAssets(String filePath)
	{
		boolean doesExist = false;
		
		try 
		{
			AssetManager am = UnityPlayer.currentActivity.getAssets();
			InputStream is = am.open(filePath);
			is.close();
			int lastSlashIndex = filePath.lastIndexOf("/");
			String firstPart = filePath.substring(0, Math.max(lastSlashIndex, 0));
			String lastPart = filePath.substring(lastSlashIndex + 1);
			String[] filesAtFolder = am.list(firstPart);
			for(int i = 0; i < filesAtFolder.length; i++)
			{
				if(filesAtFolder[i].contains(lastPart))
				{
					doesExist = true;
					break;
				}
			}
		} catch (IOException e)
		{
			Log.e(TAG,"Received error while fileExistsInStreamingAssets was trying to load file: " + filePath, e);
		}
		
		return doesExist;
	}
	
	/**
	 * Gets all the files in the specified StreamingAssets directory.
	 * @param fullPath example: "Suite/TestScene/logs"
	 * @return The names of the files in the directory, or null on error.
	 */

	public static String[] getAllFilesInStreamingAssetsDirectory(String fullPath) 
	{
		String[] files = null;
		try 
		{
			AssetManager assets = UnityPlayer.currentActivity.getAssets();
	        files = assets.list(fullPath);
		} 
		catch (IOException e) 
		{
			Log.e(TAG, "Received error while getAllFilesInStreamingAssetsDirectory was trying to load file:\n" + fullPath, e);
		} 
		
		return files;
	}
	
	/**
	 * Gets all the files and directories inside the StreamingAssets folder, recursively. Directories show up by name, and
	 * their contents are prefixed with the directory name followed by "/".
	 * @return All the files and directories inside the StreamingAssets folder, recursively.
	 */
	public static String[] getAllFilesInStreamingAssets()
	{
		String[] files = null;
		
		try
		{
			ArrayList<String> allFiles = new ArrayList<String>();
			addAll(allFiles, getAllFilesInStreamingAssetsDirectory(""), "");
			for(int i = 0; i < allFiles.size(); i++)
			{
				if(!allFiles.get(i).equals("bin") && !allFiles.get(i).contains("."))
				{
					String[] innerFiles = getAllFilesInStreamingAssetsDirectory(allFiles.get(i));
					if(innerFiles != null && innerFiles.length > 0)
					{
						addAll(allFiles, innerFiles, allFiles.get(i) + "/");
					}
				}
			}
			
			files = toStringArray(allFiles);
		}
		catch(Throwable e)
		{
			Log.e(TAG, "Receivd exception while in getAllFilesInStreamingAssets:\n", e);
		}
				
		return files;
	}
	
	/**
	 * Adds each of the given files to the list, prefixed with pre.
	 */
	private static void addAll(ArrayList<String> arr, String[] files, String pre)
	{
		for(int i = 0; i < files.length; i++)
		{
			arr.add(pre + files[i]);
		}
	}
	
	/**
	 * Converts the array list to a string array. 
	 */
	public static String[] toStringArray(ArrayList<String> arr)
	{
		String[] strings = new String[arr.size()];
		for(int i = 0; i < arr.size(); i++)
		{
			strings[i] = arr.get(i);
		}
		return strings;
	}
}
