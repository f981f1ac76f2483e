/*
 * Two failure kinds, delivered through InitErrorListener.onError.
 */
package ru.yandex.maps.runtime.init;

public enum InitError
{
  FORBIDDEN,
  UPGRADE_REQUIRED
}
