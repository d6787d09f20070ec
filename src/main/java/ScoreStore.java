/*
 * Saves and loads score strings in the "SaveScore" record store, one UTF-encoded string per
 * record. saveScore adds records until there are five, and loadScores reads them all back into an
 * array. Both open the store, creating it if absent, and close it when done.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ScoreStore
{
	public final void saveScore(final String score) 
	{
		try 
		{
			final RecordStore recordStore;
			(recordStore = RecordStore.openRecordStore("SaveScore", true)).enumerateRecords(null, null, false);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(score);
			final byte[] buf = baos.toByteArray();
			final int numberofRecord = recordStore.getNumRecords();
			// Keeps at most five entries; once full, the last record is overwritten
			if(numberofRecord < 5)
				recordStore.addRecord(buf, 0, buf.length); 
			else recordStore.setRecord(numberofRecord, buf, 0, buf.length);
			dos.close();
			recordStore.closeRecordStore();
		}
		catch (Exception e) 
		{
			System.out.println("Exception from..store 2" + e);
		}
	}
	
	/**
	 * The array has one slot per record and is filled from the end in enumeration order. With
	 * three records, the first one read goes to slot 2. Returns null if opening the store fails.
	 */
	public static String[] loadScores()
	{
		String[] scores = null;
		try
		{
			RecordStore rs;
			final RecordEnumeration re = (rs = RecordStore.openRecordStore("SaveScore", true)).enumerateRecords(null, null, false);
			int id = rs.getNumRecords();
			scores = new String[id];
			
			while (re.hasNextElement()) 
			{ 
				final byte[] rec = rs.getRecord(re.nextRecordId()); 
				final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rec));
				final String str = dis.readUTF();
				id--;
				scores[id] = str;
			}

			rs.closeRecordStore();
		}
		catch (Exception e) 
		{
			System.out.println("Exception from..store 2" + e);
		}
		
		return scores;
	}
}
