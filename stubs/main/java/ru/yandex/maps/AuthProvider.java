// Stand-in for the map SDK's ru.yandex.maps.AuthProvider (an authorization source handed to the engine).
package ru.yandex.maps;

public interface AuthProvider {
}
