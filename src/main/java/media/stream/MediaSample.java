/*
 * Holds sample data and key bytes together with the track and ready check they belong to; every
 * field is final.
 */
package media.stream;

public final class MediaSample {
 private final ReadyCheck reader;
 private final MediaTrack track;
 private final byte[] data;
 private final byte[] key;


 public MediaSample(ReadyCheck reader, MediaTrack track, byte[] data,  byte[] key) {
     this.reader = reader;
     this.track = track;
     // The arrays are stored and returned without copying, so a change through any reference is
     // seen by every holder.
     this.data = data;
     this.key = key;
 }

 public MediaTrack getTrack() {
     return this.track;
 }

 public ReadyCheck getReader() {
     return this.reader;
 }

 public  byte[] getData() {
     return this.data;
 }

 public  byte[] getKey() {
     return this.key;
 }
}
