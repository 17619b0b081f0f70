package com.bridetix.common;

/**
 * Class for building shape data
 */

public class ShapeBuilder {
    /**
     * Generates the vertex data of a cube as two triangles per face.
     * <p>
     * Vertices are written out directly, no indices are generated
     * @param pointA cube corner point
     * @param pointB cube corner point
     * @param pointC cube corner point
     * @param pointD cube corner point
     * @param pointE cube corner point
     * @param pointF cube corner point
     * @param pointG cube corner point
     * @param pointH cube corner point
     * @param elementsPerPoint elements for each vertex
     *
     * @return Float array with point list, sequence for each face is:
     * first triangle X->Z->Y
     * second Z->W->Y
     * size of the final vertices is 6 (vertices per face) * 6 (faces) * elementsPerPoint
     */
    public static float[] generateCubeData(
            float[] pointA,
            float[] pointB,
            float[] pointC,
            float[] pointD,
            float[] pointE,
            float[] pointF,
            float[] pointG,
            float[] pointH,
            int elementsPerPoint
    ) {
        // Six faces times six vertices gives 36 points, so three elements per point gives 108
        // floats. A negative count throws, and zero returns an empty array.
        float[] cubeFloatsBuffer = new float[6 * 6 * elementsPerPoint];
        for (int phase = 0; phase < 6; phase++) {
            float[] pointX;
            float[] pointY;
            float[] pointZ;
            float[] pointW;
            // Each case picks the four corners of one face, and phase 0 falls to default. Changing
            // an assignment changes which corners are written for that face and in what order.
            switch (phase) {
                case 1:
                    pointX = pointB;
                    pointY = pointF;
                    pointZ = pointD;
                    pointW = pointH;
                    break;
                case 2:
                    pointX = pointF;
                    pointY = pointE;
                    pointZ = pointH;
                    pointW = pointG;
                    break;
                case 3:
                    pointX = pointE;
                    pointY = pointA;
                    pointZ = pointG;
                    pointW = pointC;
                    break;
                case 4:
                    pointX = pointE;
                    pointY = pointF;
                    pointZ = pointA;
                    pointW = pointB;
                    break;
                case 5:
                    pointX = pointH;
                    pointY = pointG;
                    pointZ = pointD;
                    pointW = pointC;
                    break;
                default: // First face - points A, B, C, D
                    pointX = pointA;
                    pointY = pointB;
                    pointZ = pointC;
                    pointW = pointD;
                    break;
            }
            // Each face fills its own block of six points. For phase 2 with three elements per
            // point, the block starts at offset 36.
            int ofs = phase * elementsPerPoint * 6;
            // Every point array must hold at least elementsPerPoint values, or indexing throws.
            for (int i = 0; i < elementsPerPoint; i++) {
                cubeFloatsBuffer[ofs] = pointX[i];
                ofs++;
            }
            // Z and Y form the shared diagonal, so both triangles write them.
            for (int i = 0; i < elementsPerPoint; i++) {
                cubeFloatsBuffer[ofs] = pointZ[i];
                ofs++;
            }
            for (int i = 0; i < elementsPerPoint; i++) {
                cubeFloatsBuffer[ofs] = pointY[i];
                ofs++;
            }
            for (int i = 0; i < elementsPerPoint; i++) {
                cubeFloatsBuffer[ofs] = pointZ[i];
                ofs++;
            }
            for (int i = 0; i < elementsPerPoint; i++) {
                cubeFloatsBuffer[ofs] = pointW[i];
                ofs++;
            }
            for (int i = 0; i < elementsPerPoint; i++) {
                cubeFloatsBuffer[ofs] = pointY[i];
                ofs++;
            }
        }
        return cubeFloatsBuffer;
    }
}
