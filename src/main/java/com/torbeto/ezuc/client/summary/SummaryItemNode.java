package com.torbeto.ezuc.client.summary;

/**
 * Tree node of one summary item under its SummaryTypeNode. The status is what the agent ticked;
 * show is set by the model's filter.
 */
public class SummaryItemNode {

	public enum SummaryStatus {
		SELECTED, DESELECTED
	}

	private Long id;
	private String name;
	private SummaryTypeNode parent;
	private SummaryStatus status = SummaryStatus.DESELECTED;
	private boolean show = true;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SummaryTypeNode getParent() {
		return parent;
	}

	public void setParent(SummaryTypeNode parent) {
		this.parent = parent;
	}

	public SummaryStatus getStatus() {
		return status;
	}

	public void setStatus(SummaryStatus status) {
		this.status = status;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	@Override
	public String toString() {
		return name;
	}
}
