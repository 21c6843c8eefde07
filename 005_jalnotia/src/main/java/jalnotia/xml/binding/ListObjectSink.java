package jalnotia.xml.binding;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects the root objects in document order.
 */
public class ListObjectSink implements ObjectSink {

	private List list = new LinkedList();

	public void hereYouAre(Object object) {
		list.add(object);
	}

	public List getList() {
		return list;
	}

}
