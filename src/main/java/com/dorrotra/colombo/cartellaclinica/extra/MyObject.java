/*
 * Holds a single public name string set when the object is constructed.
 */
package com.dorrotra.colombo.cartellaclinica.extra;

public class MyObject {

    public String objectName;
    public MyObject(String objectName) {
        this.objectName = objectName;
    }

}
