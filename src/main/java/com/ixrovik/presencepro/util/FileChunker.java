/*
 * Reads a file in order as a series of byte arrays of at most 256 KB each. The constructor opens
 * the stream and works out the size, the first chunk length and the chunk count. Each readBytes2
 * call reads the next chunk, moves the counters on, and closes the stream after the last chunk.
 */
package com.ixrovik.presencepro.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileChunker {
	
	private String filePath = null;
	private int chunkSize = 256 * 1024;
	private int chunkCount 		= 0;
	private int startIndex 		= 0;
	private int endIndex  		= 0;
	private long remainingBytes = 0;
	private long fileSize 		= 0;
	
	private File file = null;
	private FileInputStream fileStream = null;
	private byte[] buffer = null;
	
	public FileChunker()
	{
		// should use the other constructor
	}
		
	public FileChunker(String fileLocation) throws FileNotFoundException
	{
		Logger.logDebug("PPFileChunkProcess", "File Location :: " + fileLocation);
		this.filePath = fileLocation;
		initialize();
	}	
	
	private void initialize() throws FileNotFoundException
	{	
		try
		{	
			if(this.filePath != null)
			{
				file = new File(this.filePath);
				fileStream = new FileInputStream(file);
				
				fileSize = file.length();
				remainingBytes = fileSize;
				startIndex = 0;
				// remainingBytes must be set first because isLastChunk reads it; a file under 256
				// KB gets one chunk of its full size, and an empty file gets length 0 and a count
				// of 0.
				endIndex = (int)(isLastChunk() ? fileSize : chunkSize);
				
				// chunk count hold the number of chunk we will process
				chunkCount = (int)countChunks(fileSize, (double)chunkSize);
				
				Logger.logDebug("PPFileChunkProcess", "fileSize       :: " + fileSize);
				Logger.logDebug("PPFileChunkProcess", "startIndex     :: " + startIndex);
				Logger.logDebug("PPFileChunkProcess", "endIndex       :: " + endIndex);
				Logger.logDebug("PPFileChunkProcess", "remainingBytes :: " + remainingBytes);
				Logger.logDebug("PPFileChunkProcess", "numberOfChunk  :: " + chunkCount);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Other exceptions are only printed, which leaves the fields at their defaults.
			if (ex instanceof FileNotFoundException)
			{
				throw (FileNotFoundException) ex;
			}
		}
	}
	
	public int getChunkCount() {
		return chunkCount;
	}
	
	public byte[] readBytes2() throws IOException
	{	
		try
		{
			Logger.logDebug("PPFileChunkProcess", "readBytes() <<");
			
			// The buffer is sized to the current chunk, so the last chunk's array is shorter than
			// the rest.
			buffer = new byte[endIndex];
			if(file == null && (TextUtils.isEmpty(filePath) == false))
			{
				initialize();
			}

			fileStream.read(buffer, 0, endIndex);
			
			updateCounter2();
			
			// Example with 614400 bytes: the count goes 3, 2, 1, 0 with lengths 262144, 262144,
			// 90112, and the stream closes after the third read.
			if (chunkCount <= 0)
			{
				closeStream();
			}
			
			Logger.logDebug("PPFileChunkProcess", "readBytes() >>");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			closeStream();
			// Other failures are wrapped, so callers only handle IOException; the stream is
			// already closed either way.
			if (ex instanceof IOException)
			{
				throw (IOException) ex;
			}
			throw new IOException(ex);
		}
		
		return buffer;
	}
	
	private void closeStream()
	{
		if (fileStream != null)
		{
			try
			{
				fileStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			fileStream = null;
		}
	}
	
	public void deleteFile()
	{
		if(file.exists())
		{
			file.delete();
		}
	}

	
	private void updateCounter2()
	{
		// endIndex is still the length just read here, before it becomes the next chunk's length.
		remainingBytes = remainingBytes - endIndex;
		
		startIndex = startIndex + endIndex;
		
		endIndex = (int)(isLastChunk() ? remainingBytes : chunkSize);
		
		chunkCount = chunkCount - 1;
		
		Logger.logDebug("PPFileChunkProcess", "updateCounter() >> remainingBytes :: " + remainingBytes );
		Logger.logDebug("PPFileChunkProcess", "updateCounter() >> startIndex     :: " + startIndex );
		Logger.logDebug("PPFileChunkProcess", "updateCounter() >> endIndex       :: " + endIndex );
	}
	
	public boolean isLastChunk()
	{
		// True when less than one full chunk remains, including when nothing remains.
		return (remainingBytes < chunkSize) ? true : false;
	}
	
	public static double countChunks(double fileSize, double chunkSize)
	{
		return Math.ceil(fileSize/chunkSize);
	}
}
