/*
 * Creates one shared org.odmg Implementation on the first getImplemenation call and returns it
 * afterwards; the class cannot be instantiated.
 */
package com.id.shared;

import org.odmg.Implementation;

public class ODMG {
    private static Implementation implementation = null;
    
    
    private ODMG(){
        
    }
    
    public static Implementation getImplemenation(){
        if (implementation == null)
            implementation = new com.poet.odmg.Implementation();
        return implementation;
    }
    

}
