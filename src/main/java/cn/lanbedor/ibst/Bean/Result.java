/*
 * Generic envelope; callers read the parsed payload straight from the public data field.
 */
package cn.lanbedor.ibst.Bean;

/**
 * The wrapper of every JSON file the app reads: its payload is data.
 */
public class Result<T> {
    public T data;
}
