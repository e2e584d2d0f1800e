/*
 * Holds timing figures for an update: start, end, elapsed time, limit, and a scale with its
 * minimum and maximum, all set by the constructor.
 */
package timing;

public class UpdateStatistics {
	public UpdateStatistics(long start, long end, long elapsed, long limit, float scale,
			float minScale, float maxScale) {
		this.start = start;
		this.end = end;
		this.elapsed = elapsed;
		this.limit = limit;
		this.scale = scale;
		this.minScale = minScale;
		this.maxScale = maxScale;
	}

	public long getElapsed() {
		return elapsed;
	}

	public long getLimit() {
		return limit;
	}
	
	public float getScale() {
		return scale;
	}
	
	public float getMaxScale() {
		return maxScale;
	}
	
	public float getMinScale() {
		return minScale;
	}

	/**
	 * Start and end have no getters; these package-private fields stay writable within the
	 * package.
	 */
	long start;
	long end;
	long elapsed;
	long limit;
	float scale;
	float minScale;
	float maxScale;
}
