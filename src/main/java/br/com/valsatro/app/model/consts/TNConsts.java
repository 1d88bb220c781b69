/*
 * Holds a shared constant: the app's Instagram page address.
 */
package br.com.valsatro.app.model.consts;

public class TNConsts {
    public static final String urlInstagram = "https://www.instagram.com/exampleapp";
}
