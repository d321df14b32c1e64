/**
 * A triangle mesh with vertex deduplication against other batches.
 * 
 * <p>During construction, vertices are checked against a global pool.
 * If a matching vertex exists in an unflagged slot, its index is reused.
 * Otherwise it is added to the pool.</p>
 * 
 * <p>When a batch is disposed, the vertices it added are removed
 * and the indices of later batches are patched to compensate.</p>
 * 
 * @see TriangleMesh
 */
public abstract class MeshBatch extends TriangleMesh {

	// ── Vertex pool (dedup) ───────────────────────────────────────────────────

	/** Current size of the shared vertex pool. */
	static int vertexCount;
	/** Per-slot flags; flagged slots are skipped when matching. */
	static boolean[] usedSlots;
	/** X coordinates of the shared vertex pool. */
	static float[] xs;
	/** Y coordinates of the shared vertex pool. */
	static float[] ys;
	/** Z coordinates of the shared vertex pool. */
	static float[] zs;
	/** Further per-vertex pool values. */
	static float[] us;
	/** Further per-vertex pool values. */
	static float[] vs;
	/** Further per-vertex pool flags. */
	static boolean[] slotFlags;

	// ── Batch registry ────────────────────────────────────────────────────────

	/** Number of loaded batches. */
	static int batchCount;
	/** All batches in creation order. */
	static MeshBatch[] batches;

	// ── Per-instance ──────────────────────────────────────────────────────────

	/** Pool indices of this batch's vertices. */
	short[] indices;

	/** Slot in {@link #batches} where this batch is registered. */
	private int batchIndex;
	/** Vertex count in the pool when this batch was created. */
	private int poolStart;
	/** Vertex count in the pool after this batch added its vertices. */
	private int poolEnd;

	// ── Static ────────────────────────────────────────────────────────────────

	/**
	 * Clears all shared vertex buffers and batch registry.
	 */
	public static void clearBuffers() {
		usedSlots = null;
		xs = null;
		ys = null;
		zs = null;
		us = null;
		vs = null;
		slotFlags = null;
		batches = null;
		System.gc();
	}

	// ── Construction ──────────────────────────────────────────────────────────

	/**
	 * Creates a batch from the given vertices, deduplicating them.
	 * 
	 * <p>Vertices are matched by XYZ coordinates. If a match is found
	 * in the shared pool, that index is reused.</p>
	 * 
	 * @param vertices  vertex data passed to the mesh
	 * @param unused    unused parameter
	 */
	public MeshBatch(short[] vertices, boolean unused) {
		super(vertices);
		poolStart = vertexCount;
		int outIdx = 0;        // output index counter
		int coordIdx = 0;      // coordinate index in the vertex data

		// Step 1: create index array
		indices = new short[pointCount];

		// Step 2: deduplicate vertices
		for (int i = 0; i < pointCount; i++, coordIdx += 3) {
			int j = 0;

			// Search for a matching vertex in the shared pool
			while (j < vertexCount) {
				// Only slots with usedSlots false can match, so a vertex added by any batch here
				// is never shared later.
				if (!usedSlots[j]
						&& coords[coordIdx] == xs[j]
						&& coords[coordIdx + 1] == ys[j]
						&& coords[coordIdx + 2] == zs[j]) {
					// Found a match — reuse this index
					indices[outIdx++] = (short) j;
					break;
				}
				j++;
			}

			// No match found — add new vertex to the pool
			if (j == vertexCount) {
				usedSlots[j] = true;
				xs[j] = coords[coordIdx];
				ys[j] = coords[coordIdx + 1];
				zs[j] = coords[coordIdx + 2];
				// Indices are shorts, so pool positions above 32767 would wrap.
				indices[outIdx++] = (short) vertexCount++;
			}
		}

		// Step 3: record batch boundaries
		poolEnd = vertexCount;
		batchIndex = batchCount++;
		batches[batchIndex] = this;
	}

	/**
	 * Removes this batch and the vertices it added to the pool, moving
	 * later vertices down and patching the indices of later batches.
	 */
	public final void dispose() {
		// --- Step 1: remove vertices ---
		// Shift the vertices added after this batch over its own

		int numVerticesToDelete = vertexCount - poolEnd;
		if (numVerticesToDelete > 0) {
			// Source and destination overlap; arraycopy copies as if through a temporary buffer,
			// so the shift stays correct.
			System.arraycopy(xs, poolEnd, xs, poolStart, numVerticesToDelete);
			System.arraycopy(ys, poolEnd, ys, poolStart, numVerticesToDelete);
			System.arraycopy(zs, poolEnd, zs, poolStart, numVerticesToDelete);
		}

		// Example: poolStart 10, poolEnd 15, vertexCount 20 moves the vertices at 15 to 19 down
		// to 10 to 14 and leaves 15.
		int verticesRemoved = poolEnd - poolStart;
		vertexCount -= verticesRemoved;

		// --- Step 2: remove batch from registry ---
		// Shift batches after this one to fill the gap

		int numBatchesAfter = batchCount - batchIndex - 1;
		if (numBatchesAfter > 0) {
			System.arraycopy(batches, batchIndex + 1, batches, batchIndex, numBatchesAfter);
		}
		batchCount--;

		// --- Step 3: adjust indices of other batches ---

		for (int i = batchIndex; i < batchCount; i++) {
			MeshBatch batch = batches[i];
			int cs = poolStart;
			// Update batch index and the pool range the batch's vertices were moved down to
			batch.batchIndex--;
			batch.poolStart -= verticesRemoved;
			batch.poolEnd -= verticesRemoved;

			// Adjust vertex indices that pointed past the deleted vertices
			for (int j = 0; j < batch.pointCount; j++) {
				// Indices are shorts, so a plain compare against the int poolStart works for
				// positions up to 32767.
				if (batch.indices[j] >= cs) {
					batch.indices[j] -= verticesRemoved;
				}
			}
		}

		indices = null;
		super.dispose();
	}
}
