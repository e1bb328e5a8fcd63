/*
 * Converts a T into a V, given the data source it came from.
 */
package app.mapper;

import data.DataSource;

public interface Mapper<T, V> {

    V transform(T data, DataSource<?> dataSource);
}
