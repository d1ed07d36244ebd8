/*
 * Decides, object by object, whether a filtered view shows it.
 */
package com.beltetro.core;

public interface UniFilter{
    public boolean isAccepted(Object o);
}
