import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The front end (screen 2).
 */
public final class OptionsScreen extends GameScreen2 {
    static boolean quickFinish;
    int soundSelected;
    int tempo = 3;
    int demoTicksLeft;
    ListModel homeStats, awayStats;
    int outcome;

    public OptionsScreen() {
        dataStore = new SaveData();
    }

    void writeTo(DataOutputStream out) throws IOException {
    }

    public void onTick() {
    }

    public void handleItem(AbstractEntity item, int code) {
    }
}
