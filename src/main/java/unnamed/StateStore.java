/*
 * Persists a Job under a string key through streams that subclasses supply. Save writes the marker
 * byte 0x80 and the timestamp, then lets a StreamWriter write the job. Load reads the marker, the
 * timestamp and a count-prefixed list of longs, then reads the job through SelectAllSerializer and
 * fills it through MessageReader. Every failure in load yields null and every failure in save
 * yields false, rather than an exception.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves and loads a job together with a timestamp through streams supplied by
 * subclasses.  A loaded job is rejected if its timestamps differ from the saved ones.
 */

public abstract class StateStore {

    public abstract void delete(String key);

    public abstract void clearState();

    public abstract InputStream openInput(String key) throws Exception;

    public abstract OutputStream openOutput(String key) throws Exception;

    public final static class SavedState {
        public Job job;
        public long timestamp;

        SavedState(Job job, long timestamp) {
            this.job = job;
            this.timestamp = timestamp;
        }
    }

    public final SavedState load(String key) {
        InputStream in = null;
        DataInputStream dataIn = null;

        SavedState savedState = null;
        Job job = null;
        long timestamp = 0;

        try {
            in = openInput(key);
            dataIn = new DataInputStream(in);
            // A first byte other than 0x80 rejects the data without reading further.
            if (dataIn.readByte() != (byte) 0x80) {
                return null;
            }
            timestamp = dataIn.readLong();
            long[] savedTimestamps;
            // The count sets how many longs follow; a negative count throws and ends up as null
            // through the catch below.
            int count = dataIn.readInt();
            savedTimestamps = new long[count];
            for (int i = 0; i < savedTimestamps.length; i++) {
                savedTimestamps[i] = dataIn.readLong();
            }
            job = SelectAllSerializer.INSTANCE.read(dataIn);
            MessageReader reader = new MessageReader(job, dataIn);
            reader.readAll();
            long[] timestamps = job.getTimestamps();
            // The longs read from the stream must match, element by element, the job's own
            // timestamps after it has been filled.
            if (differs(savedTimestamps, timestamps)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Both closes run even when an earlier step returned or threw, and any failure in them
            // is ignored.
            try {
                dataIn.close();
            } catch (Exception e1) {
            }
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        if (null != job) savedState = new SavedState(job, timestamp);
        return savedState;
    }

    /**
     * Arrays of different length differ at once; otherwise the first unequal pair decides. For
     * example, {1,2} against {1,3} differs at index 1, while {} against {} does not differ.
     */
    private static boolean differs(long[] longs1, long[] longs2) {
        boolean differ;
        if (differ = longs1.length != longs2.length) {
            return differ;
        }
        for (int i1 = 0; i1 < longs1.length; i1++) {
            if (differ = 0 != (longs1[i1] - longs2[i1])) {
                return differ;
            }
        }
        return differ;
    }

    public final boolean save(String key, SavedState savedState) {
        OutputStream out = null;
        DataOutputStream dataOut = null;

        StreamWriter target;

        Job job = savedState.job;

        // A null job fails before any output stream is opened.
        if (null == job) {
            return false;
        }
        try {
            out = openOutput(key);
            dataOut = new DataOutputStream(out);
            dataOut.writeByte(0x80);
            dataOut.writeLong(savedState.timestamp);
            target = new StreamWriter(dataOut);
            target.execute(job);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                dataOut.close();
            } catch (Exception e) {
                // A failed close means the output was not finished, so the save failed.
                target = null;
            }
            try {
                out.close();
            } catch (Exception e) {
            }
        }
        // true when the writer finished in time. A null job, a timeout, a write failure, a failed
        // close or any exception returns false.
        return target != null && !target.failed;
    }

}
