/*
 * Deprecated placeholder class with no members or behavior.
 */
package com.alveza.datashire.socket;

@Deprecated
public class Client {

}
