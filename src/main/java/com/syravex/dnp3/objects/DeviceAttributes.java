package com.syravex.dnp3.objects;

public class DeviceAttributes
{
  // Attribute values are not processed
  public static void setAttributes( byte[] attrBytes)
  {
    int attrID = attrBytes[1];

    switch(attrID)
    {
      default:
        return;
    }
  }
}
