/*
 * Subclass of the Yandex Metrica content provider that adds no behaviour of its own.
 */
package ru.daldeno;

public class MetricaContentProvider extends com.yandex.metrica.MetricaContentProvider {
}
