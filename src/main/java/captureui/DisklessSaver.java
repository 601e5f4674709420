/*
 * Receives the JPEG bytes of a capture made without using the file system.
 */
package captureui;

/**
 * Takes the JPEG bytes of a capture made without writing files.
 */
public interface DisklessSaver {
    void save(byte[] jpeg);
}
