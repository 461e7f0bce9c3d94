/*
 * Checks that a FilesVector of three names prints as "3 files..", returns an element by index, and
 * throws ArrayIndexOutOfBoundsException at index 3, one past the last.
 */
package com.dalsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FilesVectorTest {

    @Test
    public void countsAndRefusesIndexPastEnd(){
        FilesVector v=new FilesVector();
        v.addElement("A.class");
        v.addElement("B.class");
        v.addElement("C.class");
        assertEquals("3 files..",v.toString());
        assertEquals("C.class",v.elementAt(2));
        try{
            v.elementAt(3);
            fail("index past the end");
        }catch(ArrayIndexOutOfBoundsException e){
        }
    }
}
