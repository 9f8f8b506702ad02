/*
 * Feeds raw wire bytes to LazyValueHolder and checks the ExperimentMessage it produces.
 */
package proto.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.experiment.ExperimentMessage;

import org.junit.Test;

public class LazyValueHolderTest {
    static LazyValueHolder holder(byte[] bytes) {
        LazyValueHolder holder = new LazyValueHolder();
        holder.bytes = bytes == null ? null : new ByteString(bytes);
        // ensureValue fills value from bytes and falls back to the given default instance when
        // parsing fails.
        holder.ensureValue(ExperimentMessage.DEFAULT_INSTANCE);
        return holder;
    }

    @Test
    public void parsesExperimentIdBesideUnknownField() {
        // field 2 varint 150, then field 1 = "exp-42"
        byte[] bytes = {0x10, (byte) 0x96, 0x01, 0x0A, 6, 'e', 'x', 'p', '-', '4', '2'};
        // 0x10 is tag 16, where 16 >>> 3 gives field 2 and 16 & 7 gives wire type 0, so that field
        // is skipped.
        LazyValueHolder holder = holder(bytes);
        assertEquals("exp-42", ((ExperimentMessage) holder.value).experimentId_);
        assertSame(holder.bytes, holder.cachedBytes);
    }

    @Test
    public void truncatedOrMissingBytesGiveDefault() {
        // The length byte says 6 but only 2 bytes follow, so parsing fails and value stays the
        // default.
        assertSame(ExperimentMessage.DEFAULT_INSTANCE, holder(new byte[] {0x0A, 6, 'e', 'x'}).value);
        assertSame(ExperimentMessage.DEFAULT_INSTANCE, holder(null).value);
    }
}
