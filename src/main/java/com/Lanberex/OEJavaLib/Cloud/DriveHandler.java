/*
 * Declares an empty DriveHandler type with no fields or methods.
 */
package com.Lanberex.OEJavaLib.Cloud;

public class DriveHandler 
{
}
