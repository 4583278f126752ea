/*
 * Static helpers for media metadata entries that do no work: both getters always return null and
 * the builder is left unchanged.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;

public abstract class MetadataEntries {
    public static byte[] getBinaryData(Metadata.Entry entry) { return null; }
    public static Format getEntryFormat(Metadata.Entry entry) { return null; }
    public static void populateMetadataBuilder(Metadata.Entry entry, MediaMetadata.Builder builder) { }
}
