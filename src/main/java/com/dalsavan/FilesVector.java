/*
 * Wraps a raw Vector, forwarding append, size and indexed lookup; toString gives only the count.
 */
package com.dalsavan;

import java.util.Vector;

public class FilesVector {
    public synchronized String toString(){
        return vector.size()+" files..";
    }
    public int size()
    {
        return vector.size();
    }
    public void addElement(Object o){
        vector.addElement(o);
    }
    public Object elementAt(int i){
        // Out-of-range i throws ArrayIndexOutOfBoundsException.
        return vector.elementAt(i);
    }
    private Vector vector= new Vector();
}
