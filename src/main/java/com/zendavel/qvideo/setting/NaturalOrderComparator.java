/*
 * Orders objects by natural order, so "file2" sorts before "file10". Each string is split into
 * runs of digits and runs of non-digits. Digit runs are compared by numeric size and other runs
 * case-insensitively. The strings come from a no-argument method, named at construction and called
 * by reflection when obj1 is an instance of the given class; otherwise they come from toString. A
 * non-zero direction swaps the operands, which reverses the order.
 */
package com.zendavel.qvideo.setting;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NaturalOrderComparator implements java.util.Comparator<Object> 
{
    /**
     * Stays null with the no-argument constructor, so compare then uses toString.
     */
    private Class   mComparatorClass       = null;
    private String  mComparatorMethodName  = "";
    /**
     * 0 keeps ascending order; any other value swaps which object supplies s1 and s2, which gives
     * descending order.
     */
    private int     mCompareDirection      = 0;
    
    public NaturalOrderComparator()
    {

    }
    /**
     *  
     * @param comparatorClass the class for which comparing each objects
     * @param comparatorMethodName the method's name to get the compared strings
     * @param compareDirection the compare direction to compare objects
     */
    public NaturalOrderComparator ( Class comparatorClass, String comparatorMethodName, int compareDirection ) 
    {
        mComparatorClass        = comparatorClass;
        mComparatorMethodName   = comparatorMethodName;
        mCompareDirection       = compareDirection;

    }

    /**
     * Returns the longest run starting at marker that is all digits or all non-digits, as decided
     * by its first character. For "ab12c", marker 0 gives "ab" and marker 2 gives "12". marker
     * must be below slength.
     */
    private final String getChunk ( final String s, int slength, int marker )
    {
	StringBuilder chunk = new StringBuilder();
	char c = s.charAt ( marker );
	chunk.append ( c );
	marker++;
	if (isDigit(c))
	{
	    while ( marker < slength )
	    {
		c = s.charAt(marker);
		if ( !isDigit(c) )
		    break ; 
		chunk.append( c );
		marker++;
	    }
	}
	else 
	{
	    while ( marker < slength )
	    {
		c = s.charAt(marker);
		if ( isDigit(c) )
		    break ; 
		chunk.append( c );
		marker++;
	    }
	}

	return chunk.toString();
    }

    @Override
    public int compare ( Object obj1, Object obj2 )
    {

	String s1 = "";
	String s2 = "";

	if ( this.mComparatorClass != null && this.mComparatorClass.isInstance( obj1) )
	{
	    Method comparatorMethod = null;
	    // The method is looked up once on obj1's runtime class and invoked on both objects.
	    Class  classType        = obj1.getClass();
	    try
	    {
		comparatorMethod =  classType.getMethod ( mComparatorMethodName, new Class[0] );
		if ( comparatorMethod != null )
		{
		    if ( mCompareDirection == 0 )
		    {
			s1 = (String) comparatorMethod.invoke( obj1, null );
			s2 = (String) comparatorMethod.invoke( obj2, null );
		    }
		    else
		    {
			s1 = (String) comparatorMethod.invoke( obj2, null );
			s2 = (String) comparatorMethod.invoke( obj1, null );
		    }
		}
	    } catch (NoSuchMethodException e)
	    {
		e.printStackTrace();
		// Any reflection failure leaves both strings empty, so the loop is skipped and compare
		// returns 0 - 0 = 0.
		s1 = "";
		s2 = "";
	    } catch (IllegalAccessException e)
	    {
		e.printStackTrace();
		s1 = "";
		s2 = "";
	    } catch (InvocationTargetException e)
	    {
		e.printStackTrace();
		s1 = "";
		s2 = "";
	    }

	} else
	{
	    s1 = obj1.toString();
	    s2 = obj2.toString();		
	}

	int thisMarker = 0;
	int thatMarker = 0;
        int s1Length = s1.length();
        int s2Length = s2.length();

        while (thisMarker < s1Length && thatMarker < s2Length)
        {
            String thisChunk = getChunk ( s1, s1Length, thisMarker );
            thisMarker += thisChunk.length();

            String thatChunk = getChunk ( s2, s2Length, thatMarker );
            thatMarker += thatChunk.length();

            // If both chunks contain numeric characters, sort them numerically
            int result = 0;
            if ( isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0)) ) {
                // Simple chunk comparison by length.
                int thisChunkLength = thisChunk.length();
                // Without leading zeros, a longer digit run is the larger number: "10" vs "2"
                // gives 2 - 1 = 1. Equal lengths fall through to the digit-by-digit loop, so "12"
                // vs "19" returns '2' - '9' = -7.
                result = thisChunkLength - thatChunk.length();
                // If equal, the first different number counts
                if (result == 0) 
                {
                    for (int i = 0; i < thisChunkLength; i++) {
                        result = thisChunk.charAt(i) - thatChunk.charAt(i);
                        if (result != 0) {
                            return result;
                        }
                    }
                }
            } 
            else 
            {
                // A digit run compared against a letter run also lands here and is compared as
                // text.
                result = thisChunk.compareToIgnoreCase ( thatChunk );
            }

            if (result != 0)
                return result;
        }

        // Every chunk compared so far was equal, so the shorter string sorts first: "ab" vs "ab1"
        // returns 2 - 3 = -1.
        return s1Length - s2Length;
    }

    private final boolean isDigit(char ch) 
    {
        // Only the ASCII characters '0' to '9' count as digits.
        return ch >= 48 && ch <= 57;
    }
}
