// Stand-in for the printer SDK's data supplier: builds the byte arrays of one send.
package callback;

import java.util.List;

public interface CommandSupplier {
    List<byte[]> buildCommands();
}
