/*
 * Single-method callback receiving one InitError value through onError.
 */
package ru.yandex.maps.runtime.init;

public interface InitErrorListener
{
   void onError(InitError aError);
}
