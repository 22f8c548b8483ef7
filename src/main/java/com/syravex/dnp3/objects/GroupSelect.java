package com.syravex.dnp3.objects;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.process.BDnp3ProcessorUtil;
import com.syravex.dnp3.util.ByteUtils;

import java.util.Arrays;

public class GroupSelect
{
	private static int[] prefixSizes = { 0, 1, 2, 4, 1, 2, 4 };

	private static byte[][] objects;

	private static int[] indices;

	private static boolean debug;

	
	/*
	 * This method selects the group and variation of the point
	 * 
	 * The value is then passed on to set the new point value and update
	 * it.
	 * 
	 * DATA ORGANIZATION:
	 * 
	 * <group>						:data[0]
	 * <variation>					:data[1]
	 * <qualifier field>			:data[2]
	 * <range specifiers>			:data[3] thru data[n-1]
	 * <object data>				:data[n] thru data[n+x-1]
	 * 
	 * Where:
	 * 
	 * group - type of data to be involved - Data types are handled as follows...
	 * 			(01 - 04) = Binary Inputs
	 * 			(10 - 13) = Binary Outputs
	 * 			(20 - 23) = Counters
	 * 			(30 - 34) = Analog Inputs
	 * 			(40 - 43) = Analog Outputs
	 * 			(50 - 52) = Time
	 * 			
	 * variation -  specific variation / format of the data group
	 * 				see appropriate group and variation descriptions for
	 * 				the actual representation of the variations.
	 * 
	 * qualifier field - Defines the structure of the data to follow. There may be none, one or
	 * 					 many of each structure types.
	 */
	public static void selectGroup (byte[] data, BDnp3ProxyExt[] point, BDnp3Device dev)
	{
		// set debug flag
		debug = dev.getDebug();
		
		// group, variation and qualifier field are required
		if (data.length < 3)
		{
			return;
		}
		
		int group = data[0];
		int variation = data[1];
		
		// extract the qualifier field bits
		boolean[] bits = BDnp3ProcessorUtil.intToBits (data[2]);
		
		if (debug) BDnp3ProcessorUtil.printBitArray (Thread.currentThread().getId() + ":Qualifier Field: ", bits, bits.length);
		
		int objPrefix = (data[2] & 0x70) >> 4;	// object prefix code
		int rCode = data[2] & 0x0F;
		
		if (debug)
		{
			System.out.println(Thread.currentThread().getId() + ":Group: " + group);
			System.out.println(Thread.currentThread().getId() + ":Variation: " + variation);
			System.out.println(Thread.currentThread().getId() + ":Object Prefix: " + objPrefix);
			System.out.println(Thread.currentThread().getId() + ":Range Code: " + rCode);
		}
		
		if (objPrefix >= prefixSizes.length)
		{
			return;
		}
		
		// Prefix Size
		int preSize = prefixSizes[objPrefix];
		
		// Range Specifier Field
		int[] range = RangeCode.process(rCode, data);
		
		if (range.length < 2 || range[0] < 0)
		{
			return;
		}
		
		// group and variation must be described in the object size table
		if (group < 0 || group >= ObjectSize.size.length
				|| variation < 0 || variation >= ObjectSize.size[group].length)
		{
			return;
		}

		if (debug)
		{
			System.out.println(Thread.currentThread().getId() + ":Prefix Size: " + preSize);
			System.out.println(Thread.currentThread().getId() + ":Range Size: " + range[0]);
			BDnp3ProcessorUtil.printByteArrayToHex(Thread.currentThread().getId() + ":Data Processing:" , data, data.length);
		}
		
		// object size including the prefix
		int objSize = ObjectSize.size[group][variation] + preSize;
		
		if (debug)
		{
			System.out.println(Thread.currentThread().getId() + ":Object Size: " + (objSize));
		}
				
		int index = 0;
		
		// bytes remaining after the range specifier
		long available = data.length - (range[1] + 3L);
		
		// packed binary objects
		if ((group == 1 && variation == 1) || (group == 10 && variation == 1))
		{
			if ((range[0] + 7L) / 8 > available)
			{
				return;
			}
			index = buildPackedBinaryObjects (data, range);
		}
		
		// group 3 variation 1 is not built: no objects, and its packed bytes (two bits a point) are skipped
		else if (group == 3 && variation == 1)
		{
			if ((range[0] + 3L) / 4 > available)
			{
				return;
			}
			objects = new byte[0][];
			indices = new int[0];
			index = range[1] + 3 + (range[0] + 3) / 4;
		}

		else
		{
			if ((long) range[0] * objSize > available)
			{
				return;
			}
			index = buildObjects (data, range, objSize, objPrefix);
		}
		
		// need to process the objects now!!!
		processObjects (group, variation, objects, indices, preSize, point, dev, debug);
			
		if (debug)
		{
			System.out.println(Thread.currentThread().getId() + ":Index: " + index);
			System.out.println(Thread.currentThread().getId() + ":length: " + data.length);
		}
		
		// extract extra bytes, if any
		byte[] rest = new byte[data.length - index];
		
		if (index < data.length)
		{
			// extract the other data so that the next round can be processed.
			System.arraycopy(data, index, rest, 0, rest.length);

		}

		// if there is other data, process again
		if (rest.length > 1)
		{
			selectGroup (rest, point, dev);
		}		
	}
	
	public static void processObjects (int group, int variation, byte[][] objects, int[] index, int preSize, BDnp3ProxyExt[] point, BDnp3Device dev, boolean debug)
	{
		if (!dev.getDiscovering())
		{
			// group 01 - 04 are binary inputs
			if ((group == 1) || (group == 2) || (group == 3) || (group == 4))
			{
				BinaryInput.setBinaryInputs (group, variation, objects, index, preSize, point, debug);
			}
			
			// group 10 - 13 are binary output
			else if ((group == 10) || (group == 11) || (group == 12) || (group == 13))
			{
				BinaryOutput.setBinaryOutputs (group, variation, objects, index, preSize, point, debug);
			}
						
			// group 20 - 23 are counter values
			else if ((group == 20) || (group == 21) || (group == 22) || (group == 23))
			{
				Counter.setCounters (group, variation, objects, index, preSize, point);
			}
			
			// group 30 - 34 are analog inputs
			else if ((group == 30) || (group == 31) || (group == 32) || (group == 33) || (group == 34))
			{
				AnalogInput.setAnalogInputs (group, variation, objects, index, preSize, point);
			}
			
			// group 40 - 43 are analog outputs
			else if ((group == 40) || (group == 41) || (group == 42) || (group == 43))
			{
				AnalogOutput.setAnalogOutputs (group, variation, objects, index, preSize, point);
			}
			
			else if (group == 50 || group == 51 || group == 52)
			{
				Time.setTime(group, variation, objects, index, preSize, point, dev);
			}
		}
		else
		{
			processDiscovery (index, dev);
		}
	}

	
	// ---------------------------------------------------------------------------------------------------------------------
	// Process Discovery
	// ---------------------------------------------------------------------------------------------------------------------
	public static void processDiscovery (int[] index, BDnp3Device dev)
	{
		try
		{
			switch (dev.getDiscoverGroup())
			{
			case 1:
				dev.discObj.Bi = index;
				dev.discObj.discoverBo();
				break;
			
			case 2:
				dev.discObj.Bo = index;
				dev.discObj.discoverAi();
				break;
				
			case 3:
				dev.discObj.Ai = index;
				dev.discObj.discoverAo();
				break;
				
			case 4:
				dev.discObj.Ao = index;
				dev.discObj.discoverCounter();
				break;
				
			case 5:
				dev.discObj.Counter = index;
				dev.discObj.endDiscovery();
				break;
			}
		}
		catch (Exception e)
		{
			dev.setDiscoverGroup(0);
			dev.setDiscovering(false);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * This method builds a group of objects that are packed into a single byte.
	 * For example, packed binary input objects.
	 * 
	 * Start is the starting point and stop is the stopping point of the objects that follow
	 * @param data - this is the byte string to extract the groups from
	 * @param range - the processed range specifier
	 * 
	 * @return - returns the data index following the packed objects
	 */
	private static int buildPackedBinaryObjects(byte[] data, int[] range)
	{
		// compute size of byte needed to expand all the bit object values into actual bytes
		int size = range[0] / 8;
		if (range[0] % 8 > 0)
		{
			size += 1;
		}
		
		// create the array that will store the bytes
		objects = new byte[size * 8][1];
		indices = new int[size * 8];
		
		// set the index counter
		int ix = 0;
		
		// set start
		int start = range[2];
		
		// now set the data index counter to point to the next object
		int index = range[1] + 3;
		
		for (int i = 0; i < size; i++)
		{
			objects[i * 8][0] = (byte)(data[index] & 0x01);
			objects[(i * 8) + 1][0] = (byte)(data[index] & 0x02);
			objects[(i * 8) + 2][0] = (byte)(data[index] & 0x04);
			objects[(i * 8) + 3][0] = (byte)(data[index] & 0x08);
			objects[(i * 8) + 4][0] = (byte)(data[index] & 0x10);
			objects[(i * 8) + 5][0] = (byte)(data[index] & 0x20);
			objects[(i * 8) + 6][0] = (byte)(data[index] & 0x40);
			objects[(i * 8) + 7][0] = (byte)(data[index] & 0x80);

			// now up the indices that will be referenced when updating the points with the current value
			for (int j = 0; j < 8; j++)
			{
				indices[ix] = start;
				start++;
				ix++;
			}
			
			// increment buffer index
			index++;
		}
		
		// keep only the range's count of objects and indexes, not the padding bits of the last byte
		objects = Arrays.copyOf(objects, range[0]);
		indices = Arrays.copyOf(indices, range[0]);
		
		// return the new index value
		return index;
	}
	
	
	/**
	 * This method extracts the objects of the message and determines their
	 * indices from the object prefix or the range
	 */
	private static int buildObjects (byte[] data, int[] range, int objSize, int objPrefix)
	{
		// create byte array to store objects
		objects = new byte[range[0]][objSize];
		indices = new int[range[0]];
		
		int index = range[1] + 3;
		
		// now populate the objects array
		for (int i = 0; i < range[0]; i++)
		{
			// the object size is required to know how many bytes to extract
			for (int j = 0; j < objSize; j++)
			{
				objects[i][j] = data[index];
				
				index++;
			}


			
			// if the object prefix is not 0 then indices are being used.
			if (objPrefix != 0)
			{
				switch (objPrefix)
				{
					// one byte index
					case 1:
						indices[i] = (int)(objects[i][0] & 0xFF);
						break;
						
					// two byte index
					case 2:
						indices[i] = ByteUtils.readIntU16 (objects[i], 0);
						break;
						
					// four byte index
					case 3:
						indices[i] = ByteUtils.readInt32 (objects[i], 0);
						break;
				}
			}
			else
			{
				if (range.length >= 3)
				{
					indices[i] = range[2] + i;
				}
				else
				{
					indices[i] = 0;
				}
			}
		}
		
		// return ending index value
		return index;
	}
}
