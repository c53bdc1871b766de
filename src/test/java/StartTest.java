import org.junit.Test;

public class StartTest {
    @Test
    public void startsAndLoads() {
        Harness.start("cod7.jad");
        Harness.waitUntil("the language menu", 20000, () -> GameFlow2.state == 3);
    }
}
