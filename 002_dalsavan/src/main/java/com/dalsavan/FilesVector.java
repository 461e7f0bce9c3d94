package com.dalsavan;

import java.util.Vector;

public class FilesVector {
    private Vector vector;

    public FilesVector() {
        vector = new Vector();
    }

    public synchronized String toString() {
        // Shows only the count; three elements give "3 files..".
        return (String.valueOf(String.valueOf(vector.size()))) + " files..";
    }

    public int size() {
        return vector.size();
    }

    public void addElement(Object obj) {
        vector.addElement(obj);
    }

    /**
     * Index must be within 0..size()-1, or Vector throws.
     */
    public Object elementAt(int index) {
        return vector.elementAt(index);
    }
}
