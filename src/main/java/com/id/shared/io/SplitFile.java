package com.id.shared.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

public class SplitFile
{
	/**
	 * Nach Methode doSplit mit parameter <br>
	 *   delimeterStr = null <br> 
	 * 
	 * @param orginalFileName
	 * @param desiredSplittedFileSize
	 * @return
	 */
	public static boolean doSplit(String orginalFileName, long desiredSplittedFileSize)
	{
		// Parts are then named with the number only, with no suffix.
		return doSplit(orginalFileName,desiredSplittedFileSize,null);
	}//method

	
		
	/**
	 * Teilt die Datei in Teildateien der angegebenen Größe.
	 * 
	 * @param orginalFileName
	 * @param desiredSplittedFileSize
	 * @param delimeterStr
	 * @return
	 */
	public static boolean doSplit(String orginalFileName, long desiredSplittedFileSize, String delimeterStr)
	{
		//true == Teilen erfolgreich
		boolean splitCorrectSize=true;
		FileInputStream sourceIn=null;
		FileOutputStream splittedFileOut=null;
		//file trennen
		try
		{
			//Vorher alle gesplitted files löschen wenn vorhanden  
			deleteOldSplittedFiles(orginalFileName, delimeterStr);
			
			//Vars
			long writeBytes=0;
			// Number of parts written so far. Part n is named orginalFileName + "." + n, plus
			// delimeterStr if given. For a 2500-byte file and size 1000 this gives ".1" and ".2"
			// with 1000 bytes each and ".3" with 500. An empty source creates no part.
			long counter=0;
			
			//Orginal InputStream Source File
			sourceIn=new FileInputStream(orginalFileName);
			
			//Nächste Byte Lesen
			int byteToRead=sourceIn.read();
			if ((byteToRead!=-1)&&(desiredSplittedFileSize<=0))
				throw new IllegalArgumentException("desiredSplittedFileSize: "+desiredSplittedFileSize);
			//erstelle solange ne Datei wie man noch bytes lesen kann
			while (byteToRead!=-1)
			{
				//SplittedFileName
				String splittedFileName=orginalFileName+"."+(counter+1);
				//Wenn Parameter angegeben dann stütze den Namen
				if(delimeterStr!=null)
				{
					//FileName = orginalFileName + "." + Nummer + Delimeter 
					splittedFileName=splittedFileName+delimeterStr;		
				}//if
				//Erstelle Splitted File
				splittedFileOut=new FileOutputStream(splittedFileName);
				
				//lese solange byte von der datei solange kein file Ende erreicht wurde (byte!=(-1)) und solange
				//die anzahl der bytes pro file kleiner als die vorgabe
				while ((byteToRead!=-1)&&(writeBytes<desiredSplittedFileSize))
				{					
					//schreibe das gelesene byte in die Splitted Datei
					splittedFileOut.write(byteToRead);
					
					//es wurde ein Byte geschrieben
					writeBytes++;
					
					//lese naechsten byte von der source file
					byteToRead=sourceIn.read();
				}//while
				
				//Splitted File Stream Schliessen
				splittedFileOut.close();
				
				//setze writeBytes zurueck
				writeBytes=0;
				//setze die anzahl der geschrieben dateien um
				counter++;
			}//while
			sourceIn.close();
		}//try
		catch (Exception e) {
			// Any failure, including a source that cannot be opened, returns false. Old parts were
			// already deleted, and parts written before the failure stay on disk.
			splitCorrectSize=false;
			e.printStackTrace();
		}//catch
		finally {
			try { if (splittedFileOut!=null) splittedFileOut.close(); } catch (Exception e) {}
			try { if (sourceIn!=null) sourceIn.close(); } catch (Exception e) {}
		}//finally
		return splitCorrectSize;	
	}//method	
	
	/**
	 * Mehtode löscht die alten Splitdateien einer original Datei wenn vorhanden. 
	 * @param orginalFileName
	 * @param delimeterStr
	 * @throws Exception
	 */
	private static void deleteOldSplittedFiles(String orginalFileName,String delimeterStr)throws Exception
	{
		//Vars
		int counter=0;
		//Erstmal splitted Dateiname
		String deleteFileName=orginalFileName+"."+(counter+1);
		//Wenn  Parameter angegeben dann stütze uns auf den parameter
		if(delimeterStr!=null)
		{
			deleteFileName=deleteFileName+delimeterStr;
		}
		//mach das bis es nicht mehr existiert
		File deleteFile = new File(deleteFileName);
		// Deletion stops at the first number with no file, so parts after a gap are kept.
		while(deleteFile.exists())
		{
			//lösche Datei
			deleteFile.delete();
			//counter
			counter++;
			//Den naechsten Delete Dateinamen			
			deleteFileName=orginalFileName+"."+(counter+1);
			//Wenn Parameter angegeben dann stütze uns auf den Parameter
			if(delimeterStr!=null)
			{				
				deleteFileName=deleteFileName+delimeterStr;
			}
			deleteFile = new File(deleteFileName);
			
		}//while	
	}//method
	
	/**
	 * Datei wird als Source übergeben 
	 * Parameters FileToSplit+desiredSplittedFileSize
	 * @param args
	 */
	public static void main(String[] args)
	{
		//Nur mit mindestens zwei Argumenten
		if (args != null && args.length > 1)
		{
			//debugg
			System.out.println("SplitFile");
			for(int i = 0; i < args.length; i++)
				System.out.println("\targs["+Integer.toString(i)+"]:"+args[i]);

			//StartTime
			long sTime=System.currentTimeMillis();
			
			System.out.println("\tStartTime:"+(new Date(sTime)).toString());	
				
			// Argument 1 is the part size in bytes. A non-numeric value ends in the catch below,
			// and the timing is still printed.
			try
			{
				//Splitte die File
				SplitFile.doSplit(args[0],Long.parseLong(args[1]),null);
			}
			catch (Exception e)
			{
				e.printStackTrace();				
			}
			
			//EndTime
			long eTime=System.currentTimeMillis();
			
			System.out.println("\tEndTime:"+(new Date(eTime)).toString());	
			//Berechne die SplitTime
			System.out.println("\tSplitTime:"+Long.toString(eTime-sTime)+"ms");
		}	
	}
}//class
