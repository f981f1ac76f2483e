/*
 * Five constants; addEnum would offer only NONE, EINS and ZWEI.
 */
package ru.yandex.maps.mapkit.tests;

public enum TestEnum
{
  NONE,
  EINS,
  ZWEI,
  DREI,
  VIER
}
