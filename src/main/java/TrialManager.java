/*
 * Keeps three int counters across runs in a record store that holds a single record: the
 * constructor reads them back and save writes them. The record is three ints in the order
 * activationState, trialPlays, launchCount, and both sides must keep that order. Failures are only
 * printed, so a store that cannot be read leaves the counters at 0.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/*
************************************************************************************************
* Class   TrialManager
************************************************************************************************
* The trial counters, kept in a record store and read back at start. While activationState is
* 0 only seven single-event plays are allowed.
*
*/

final public class TrialManager {

    private static final String STORE_NAME = "trial";
    int activationState;
    int trialPlays;
    int launchCount;

    TrialManager() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // A new, empty store leaves all three counters at 0. Record 1 is the one save adds to
            // an empty store, so it is the only record read.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                activationState = in.readInt();
                trialPlays = in.readInt();
                launchCount = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //=============================================================================================
    // Method   	: public void save()
    //=============================================================================================
    // Purpose		: Writes the three counters as the store's single record
    //=============================================================================================
    final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(activationState);
            out.writeInt(trialPlays);
            out.writeInt(launchCount);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // Replacing record 1 when it exists means repeated saves never add a second record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
