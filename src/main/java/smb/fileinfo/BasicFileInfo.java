package smb.fileinfo;

import codec.ParsableStructure;

/**
 * Parsing only: unlike FileInfo, it declares no info level and no encode method.
 */
public interface BasicFileInfo extends ParsableStructure {
}
