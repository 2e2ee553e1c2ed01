package callbacks;

public interface PlayerCallback extends Iterable {
}
