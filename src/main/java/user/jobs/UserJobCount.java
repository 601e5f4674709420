package user.jobs;

/**
 * Sorts by name, except a pinned entry always sorts before an unpinned one so it goes first;
 * pinned entries are ordered by name among themselves.
 */
public class UserJobCount implements Comparable<UserJobCount> {
	private String name;
	private Integer count;
	private boolean pinned = false;
	
	public UserJobCount(String name, Integer count) {
		this.name = name;
		this.count = count;
	}

	@Override
	public int compareTo(UserJobCount another) {
		if (pinned != another.pinned) {
			return pinned ? -1 : 1;
		}else {
			return getName().compareTo(another.getName());
		}
	}

	public Integer getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

}
