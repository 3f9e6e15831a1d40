/*
 * Unchecked exception that carries only a message and is visible within this package.
 */
package cn.lanbedor.ibst.Utils;

final class QuitCockroachException extends RuntimeException {

    public QuitCockroachException(String message) {
        super(message);
    }

}
