package user.jobs;

/**
 * Sorts by name, except a pinned entry always reports itself as smaller so it goes first; the
 * other side's pinned flag is never consulted.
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
		if (pinned) {
			return -1;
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
