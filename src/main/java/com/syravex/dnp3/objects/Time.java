/*
 * Reads the restart delay from group 52 objects and hands it to the device with setRestartTime.
 * Groups 50 and 51 are matched but no value is read from them.
 */
package com.syravex.dnp3.objects;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.util.ByteUtils;

import javax.baja.sys.BRelTime;

public class Time
{

	public static void setTime (int group, int variation, byte[][] objects, int[] index, int preSize, 
			BDnp3ProxyExt[] point, BDnp3Device dev)
	{
		for (int i = 0; i < objects.length; i++)
		{
			// switch group
			switch (group)
			{
				// Time and Date Group / Variations
				case 50:
				case 51:
				case 52:

					// now get the variation
					switch (variation)
					{
					
						case 1:
							break;
							
						case 2:

							break;
							
						case 3:
							break;
							
						case 4:
							break;
						
							
						case 5:
							break;
							
						default:
							break;
					}
					
					break;
					
				default:
					continue;
			}
			
			// only the time delay objects of group 52 give the restart time
			if (group != 52) continue;
			// Zero delay stays for any group 52 variation other than 1 and 2.
			BRelTime time = BRelTime.make(0L);
			switch(variation) {
			case 1:
				// Reads an unsigned 16-bit value just past the prefix bytes; variation 1 counts
				// seconds and variation 2 milliseconds.
				int timeSec = ByteUtils.readIntU16(objects[i], preSize);
				time = BRelTime.makeSeconds(timeSec);
				break;
			case 2:
				// Milliseconds
				int timeMs = ByteUtils.readIntU16(objects[i], preSize);
				time = BRelTime.make(timeMs);
				break;
			}
			// Each object overwrites the previous value, so the last object wins.
			dev.setRestartTime(time);
			
		}
	}
}
