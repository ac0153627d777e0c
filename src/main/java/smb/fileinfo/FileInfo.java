package smb.fileinfo;

import jcifs.Decodable;

import jcifs.Encodable;

/**
 * A file information level structure that can be decoded and encoded.
 */
public interface FileInfo extends Decodable, Encodable {

    /**
     * Level code that identifies which structure this is.
     */
    byte getFileInformationLevel();
}
