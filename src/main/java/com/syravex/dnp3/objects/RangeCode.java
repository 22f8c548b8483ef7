/*
 * Decodes the range specifier that follows the group, variation and qualifier bytes at offsets 0
 * to 2. It returns an array whose element 0 is the object count and element 1 is the number of
 * range bytes used, so the object data begins at element 1 plus 3. Start/stop codes also put the
 * start index in element 2 and the stop index in element 3. Count-only codes return just two
 * elements.
 */
package com.syravex.dnp3.objects;

public class RangeCode
{
	/**
	 * Byte length of the range specifier for each of the 16 range codes, indexed by code; a zero
	 * means no range bytes follow.
	 */
	private static int[] fields = { 2, 4, 8, 2, 4, 8, 0, 1, 2, 4, 0, 1, 0, 0, 0, 0 };
	
	
	/**
	 * This method determines the start point and stop point of the message and returns
	 * the result as an array
	 * 
	 */
	public static int[] process (int rangeCode, byte[] data)
	{
		// Default result with a count of zero, returned for a bad code, for too-short data, and
		// for codes 10 to 15, which the switch has no case for.
		int[] amt = { 0 };
		
		// the range specifier must be present in the data
		if (rangeCode < 0 || rangeCode >= fields.length || data.length < 3 + fields[rangeCode])
		{
			return amt;
		}
		
		// now determine the range code and the count of objects
		switch (rangeCode)
		{
			case 0:
				amt = new int[4];
				
				amt[2] = (int)(data[3] & 0xFF);
				
				amt[3] = (int)(data[4] & 0xFF);
				
				amt[1] = fields[0];
				
				// The range is inclusive: start 5 and stop 9 give 9 - 5 + 1 = 5 objects; a stop
				// below the start gives zero or a negative count.
				amt[0] = amt[3] - amt[2] + 1;
				
				break;
				
			case 1:
				amt = new int[4];
				
				// Little-endian: the bytes 0x10, 0x01 give 16 + 256 * 1 = 272.
				amt[2] = ((int)(data[3] & 0xFF)) + (256 * (int)(0xFF & data[4]));
				
				amt[3] = ((int)(data[5] & 0xFF)) + (256 * (int)(0xFF & data[6]));
			
				amt[1] = fields[1];
				
				amt[0] = amt[3] - amt[2] + 1;
				
				break;
				
			case 2:
				amt = new int[4];
				
				amt[2] = ((int)(data[3] & 0xFF)) + (256 * ((int)(0xFF & data[4])))
						+ (65536 * ((int)(0xFF & data[5]))) + (16777216 * ((int)(0xFF & data[6])));
				
				amt[3] = ((int)(data[7] & 0xFF)) + (256 * ((int)(0xFF & data[8]))) 
						+ (65536 * ((int)(0xFF & data[9]))) + (16777216 * ((int)(0xFF & data[10])));
			
				amt[1] = fields[2];
				
				amt[0] = amt[3] - amt[2] + 1;
				
				break;
				
			case 3:
				amt = new int[4];
				
				amt[2] = (int)(data[3] & 0xFF);
				
				amt[3] = (int)(data[4] & 0xFF);
				
				amt[1] = fields[3];
				
				amt[0] = amt[3] - amt[2] + 1;
				
				break;
				
			case 4:
				amt = new int[4];
				
				amt[2] = ((int)(data[3] & 0xFF)) + (256 * (int)(0xFF & data[4]));
				
				amt[3] = ((int)(data[5] & 0xFF)) + (256 * (int)(0xFF & data[6]));
			
				amt[1] = fields[4];
				
				amt[0] = amt[3] - amt[2] + 1;
				
				break;
				
			case 5:
				amt = new int[4];
				
				amt[2] = ((int)(data[3] & 0xFF)) + (256 * ((int)(0xFF & data[4])))
						+ (65536 * ((int)(0xFF & data[5]))) + (16777216 * ((int)(0xFF & data[6])));
				
				amt[3] = ((int)(data[7] & 0xFF)) + (256 * ((int)(0xFF & data[8]))) 
						+ (65536 * ((int)(0xFF & data[9]))) + (16777216 * ((int)(0xFF & data[10])));
			
				amt[1] = fields[5];
				
				amt[0] = amt[3] - amt[2] + 1;
				
				break;
			
			case 6:
				amt = new int[2];
				// No range bytes follow, so the count comes from the buffer length itself.
				amt[0] = data.length - 2;
				amt[1] = fields[6];
				break;
				
			case 7:
				amt = new int[2];
				// The count-only codes carry no start index, so callers must check that the array
				// has three elements before reading one.
				amt[0] = ((int)(data[3] & 0xFF));
				amt[1] = fields[7];
				break;
				
			case 8:
				amt = new int[2];
				amt[0] = ((int)(data[3] & 0xFF) + (int)((data[4] & 0xFF) * 256));
				amt[1] = fields[8];
				break;
				
			case 9:
				amt = new int[2];
				amt[0] = ((int)(data[3] & 0xFF)) + (256 * ((int)(0xFF & data[4])))
						+ (65536 * ((int)(0xFF & data[5]))) + (16777216 * ((int)(0xFF & data[6])));
				
				amt[1] = fields[9];
				break;
		}
		
		return amt;
	}
}
