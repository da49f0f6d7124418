import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoLeadsToTitle() throws Exception {
        Phone phone = Phone.fresh();
        assertEquals(1, phone.waitFor(1).screen());
    }
}
