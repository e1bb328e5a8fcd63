package data;

/**
 * Where the data a Mapper transforms comes from; handed to Mapper.transform alongside it.
 */
public interface DataSource<T> {
}
