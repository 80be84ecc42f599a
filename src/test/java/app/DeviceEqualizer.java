package app;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for the device's equaliser: levels from -15 to 15 dB, band n centred on 60 Hz x 4^n; levels set are kept.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:// millibels
                return Optional.of(value.putShort(0, (short) -1500).putShort(2, (short) 1500));
            case Equalizer.PARAM_CENTER_FREQ:// millihertz
                return Optional.of(value.putInt(0, 60000 << 2 * key.getInt(4)));
            default:
                return super.getDefaultParameter(parameter);
        }
    }// getDefaultParameter()

}// DeviceEqualizer
