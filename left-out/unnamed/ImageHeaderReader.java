/*
 * Detects an image's type and orientation from either a ByteBuffer or an InputStream. The
 * orientation methods also receive a ByteArrayPool, and read failures surface as IOException.
 */
package unnamed;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public interface ImageHeaderReader {
    ImageHeaderParser$ImageType getType(ByteBuffer byteBuffer) throws IOException;

    int getOrientation(ByteBuffer byteBuffer, ByteArrayPool pool) throws IOException;

    ImageHeaderParser$ImageType getType(InputStream inputStream) throws IOException;

    int getOrientation(InputStream inputStream, ByteArrayPool pool) throws IOException;
}
