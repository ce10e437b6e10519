/*
 * Has no members, and its private constructor blocks outside instantiation.
 */
package com.cyrotec.app.dynamicload.reflect;

class UtilityHolder {

    private UtilityHolder() {
    }
}
