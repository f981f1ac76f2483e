/*
 * Holds the analytics key, server address and port, provider authority, and logging flags.
 */
package ru.daldeno;

public interface Consts {
	String YANDEX_METRICA_API_KEY = "YOUR_METRICA_API_KEY";
	String ADDRESS = "api.server.example";
	String AUTHORITY = "ru.daldeno.provider";
	int PORT = 7053;
	boolean DEBUGLOG = false;
    boolean LIVE = true;

}
